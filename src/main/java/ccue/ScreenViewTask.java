/*
 * Client task that reports an activity's current screen to the measurement service, sending the
 * wrapped activity, the screen name, the class and the timestamp. The service lookup is checked to
 * be non-null when execute runs.
 */
package ccue;

import android.app.Activity;
import android.os.RemoteException;

public final class ScreenViewTask extends ClientTask
{
	@Override
	public final void execute() throws RemoteException
	{
		((MeasurementService) Checks.requireNonNull(MeasurementClient.serviceOf(client))).setCurrentScreen(RemoteObjectWrapper.wrap(activity), screenName, screenClass,
				timestamp);
	}

	public ScreenViewTask(MeasurementClient dispatcher, Activity activity, String screenName, String screenClass)
	{
		super(dispatcher, true);
		this.client = dispatcher;
		this.activity = activity;
		this.screenName = screenName;
		this.screenClass = screenClass;
	}

	public final MeasurementClient client;
	public final Activity activity;
	public final String screenName;
	public final String screenClass;
}
