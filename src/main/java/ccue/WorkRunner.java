/*
 * Runnable that, when run, has the WorkScheduler's processor start the work for the held token
 * with the held runtime extras. The fields are public and not final, so run uses whatever values
 * they hold at that moment.
 */
package ccue;

import androidx.work.WorkerParameters;

public class WorkRunner implements Runnable {

    public WorkScheduler processor;
    public WorkToken token;
    public WorkerParameters.RuntimeExtras runtimeExtras;


    public WorkRunner(WorkScheduler processor,
                      WorkToken token,
                      WorkerParameters.RuntimeExtras runtimeExtras) {
        this.processor = processor;
        this.token = token;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        processor.getProcessor().startWork(token, runtimeExtras);
    }
}
