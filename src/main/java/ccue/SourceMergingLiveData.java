package ccue;

import androidx.lifecycle.MediatorLiveData;

/**
 * {@link MediatorLiveData} whose activity hooks and setter carry the names ToneLiveData uses.
 */
public class SourceMergingLiveData<T> extends MediatorLiveData<T> {

    @Override
    protected final void onActive() {
        onBecameActive();
    }

    @Override
    protected final void onInactive() {
        onBecameInactive();
    }

    public void onBecameActive() {
        super.onActive();
    }

    public void onBecameInactive() {
        super.onInactive();
    }

    public void setCurrentValue(T value) {
        setValue(value);
    }
}
