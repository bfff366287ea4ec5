package ccue;

/**
 * The shape of Espresso's IdlingResource (androidx.test.espresso), which is not on the app's
 * class path: a resource a test waits on until it is idle.
 */
public interface IdlingResource {
    String getName();

    boolean isIdleNow();

    void registerIdleTransitionCallback(ResourceCallback callback);

    interface ResourceCallback {
        void onTransitionToIdle();
    }
}
