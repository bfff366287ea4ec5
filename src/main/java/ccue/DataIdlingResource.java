/*
 * Lets Espresso wait for data. The resource reports idle once update receives non-null CUE data,
 * and at that point it tells the registered callback.
 */
package ccue;

import androidx.test.espresso.IdlingResource;

import com.selrodor.live.model.CUEData;

/**
 * Busy until the activity has applied its first CUE data.
 */
public final class DataIdlingResource implements IdlingResource {
    private volatile CUEData data;
    private volatile ResourceCallback callback;

    @Override
    public String getName() {
        return "CUEData";
    }

    @Override
    public boolean isIdleNow() {
        return data != null;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    public void update(CUEData data) {
        this.data = data;
        ResourceCallback callback = this.callback;
        // Null data makes the resource busy again with no callback. A callback registered after
        // the data arrived is not called, but isIdleNow already returns true.
        if (data != null && callback != null) {
            callback.onTransitionToIdle();
        }
    }
}
