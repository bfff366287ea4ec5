package ccue;

import androidx.work.impl.utils.SerialExecutor;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Gives access to an executor and a dispatcher for running tasks.
 */
public interface TaskRunner {

    Executor getExecutor();

    SerialExecutor getDispatcher();

    /**
     * Runs the command on the dispatcher.
     */
    default void executeOn(@NonNull final Runnable command) {
        // Runs on the dispatcher, not on getExecutor(); the two are separate.
        getDispatcher().execute(command);
    }
}
