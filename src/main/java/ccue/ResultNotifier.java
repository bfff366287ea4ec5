/*
 * Runnable that hands the task's result to the owner's completion listener, under the owner's
 * lock, when a listener is set; with the listener cleared, the run does nothing.
 */
package ccue;

public final class ResultNotifier implements Runnable
{
	public ResultNotifier(CompletionListenerHolder owner, PendingTask result)
	{
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void run()
	{
		synchronized (CompletionListenerHolder.lockOf(this.owner))
		{
			if (CompletionListenerHolder.listenerOf(this.owner) != null)
			{
				CompletionListenerHolder.listenerOf(this.owner).onResult(result.resultValue());
			}

		}
	}

	public final CompletionListenerHolder owner;
	public final PendingTask result;
}
