/*
 * Scoped coroutine that forwards its outcome to one wrapped continuation, turning the raw value
 * into a result with ResultStates.toResult. On completion it resumes through the intercepted
 * continuation, while onResumed resumes the continuation directly. callerFrame exposes the
 * continuation only when it is itself a call frame.
 */
package ccue;

/**
 * Coroutine that hands its completion result back to the wrapped continuation.
 */
public class ContinuationWrapper extends BaseCoroutine implements CallFrame
{
	
	public final Resumable continuation;
	
	public ContinuationWrapper(ExecutionContext ctx, Resumable continuation)
	{
		super(ctx, true, true);
		this.continuation = continuation;
	}
	
	@Override
	public final boolean isScoped()
	{
		return true;
	}
	
	@Override
	public final CallFrame callerFrame()
	{
		Resumable current = this.continuation;
		return current instanceof CallFrame ? (CallFrame) current : null;
	}
	
	@Override
	public void onCompleted(Object value)
	{
		DispatchHelpers.resumeWithDefaults(CoroutineUtilsKt.intercepted(continuation), ResultStates.toResult(value, continuation), null, 2, null);
	}
	
	
	@Override
	public void onResumed(Object value)
	{
		continuation.resume(ResultStates.toResult(value, continuation));
	}
}
