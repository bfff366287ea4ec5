/*
 * Static helpers that expose the suspension marker and hand coroutine creation and continuation
 * interception to the JVM suspend intrinsics, adding no logic of their own.
 */
package ccue;

public abstract class CoroutineUtilsKt extends SuspendIntrinsics
{
	
	public static Object getCoroutineSuspended()
	{
		return SuspendIntrinsics.suspendedMarker();
	}
	
	public static Resumable bindToScope(ReceiverBlock scope, Object value, Resumable continuation)
	{
		return JvmSuspendIntrinsics.createCoroutine(scope, value, continuation);
	}
	
	public static Resumable intercepted(Resumable continuation)
	{
		return JvmSuspendIntrinsics.interceptContinuation(continuation);
	}
}
