package ccue;

import android.app.Application;

/**
 * Application base class of the app.
 */
public abstract class BaseApplication extends Application {}
