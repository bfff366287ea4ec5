package ccue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Application base class of the app. It gives WorkManager its configuration, so WorkManager
 * starts on first use also where no startup provider has initialized it.
 */
public abstract class BaseApplication extends Application implements Configuration.Provider {
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
