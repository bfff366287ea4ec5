/*
 * Hides values that were already set before an observer registered. Each observer is wrapped in a
 * gate that compares a version counter with the counter's value at the moment observe was called.
 * setValue bumps the counter, so the value LiveData redelivers to a new observer is dropped and
 * later ones pass. The map lets removeObserver detach the wrapper, which the caller never sees.
 */
package ccue;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link MutableLiveData} of request results: an observer gets only the results set after it
 * started observing, never one that was already there.
 */
public class ResultLiveData<T> extends MutableLiveData<T> {
    private final Map<Observer<? super T>, Observer<T>> mObservers = new HashMap<>();
    private int mVersion;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final int start = mVersion;
        Observer<T> following = value -> {
            // Example: two values set before observe give start 2, so the redelivered value
            // (version 2, not above 2) is skipped; the next setValue makes it 3 and passes.
            if (mVersion > start) {
                observer.onChanged(value);
            }
        };
        mObservers.put(observer, following);
        super.observe(owner, following);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> following = mObservers.remove(observer);
        // Falls back to the given observer for ones never wrapped, such as those added by
        // observeForever, which is not overridden.
        super.removeObserver(following != null ? following : observer);
    }

    @Override
    public void setValue(T value) {
        // Bumped before super so that wrappers called during this dispatch already see the new
        // version.
        mVersion++;
        super.setValue(value);
    }
}
