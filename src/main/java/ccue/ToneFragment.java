package ccue;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.selrodor.live.model.CUETone;

/**
 * Fragment to support tone arguments
 */
public abstract class ToneFragment extends CueDataFragment {
    protected static final String BUNDLE_ARG_TONE = "cue:tone";

    /**
     * This method must return true if and only if cue tone is running
     * @return whether cue tone is running
     */
    public abstract boolean isRunning();

    /**
     * @return {@code true} in case a fragment must have a tone, {@code false} otherwise.
     */
    public boolean isToneRequired() {
        return false;
    }

    /**
     * Method to discard current tone from arguments.
     */
    public void clearTone() {
        // This changes the fragment's own arguments bundle. Afterwards getTone returns null, or
        // throws if a tone is required.
        final Bundle args = getArguments();
        if (args != null)
            args.remove(BUNDLE_ARG_TONE);
    }

    /**
     * @return current tone or {@code null} if there is no any
     */
    @Nullable
    public CUETone getTone() {
        CUETone tone = null;
        final Bundle args = getArguments();
        // When a tone is optional, missing arguments or a missing key simply yield null.
        if (!isToneRequired()) {
            if (args != null)
                tone = args.getParcelable(BUNDLE_ARG_TONE);
            return tone;
        }

        // When a tone is required, missing arguments throw IllegalStateException and a missing or
        // null tone throws IllegalArgumentException.
        if (args == null) {
            throw new IllegalStateException("Missed mandatory argument " + BUNDLE_ARG_TONE);
        }

        tone = args.getParcelable(BUNDLE_ARG_TONE);
        if (tone == null) {
            throw new IllegalArgumentException(BUNDLE_ARG_TONE + " shouldn't be null");

        }
        return tone;
    }
}
