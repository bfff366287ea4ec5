/*
 * Inflates the light-show instructions layout and keeps its LinearLayout root. The one-argument
 * inflate is the detached form of the three-argument one.
 */
package ccue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.cue.R;

/**
 * View binding of the layout cue_fragment_light_show_instructions.
 */
public final class LightShowInstructionsBinding {
    @NonNull
    private final LinearLayout rootView;

    private LightShowInstructionsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LightShowInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LightShowInstructionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view here. The cast needs the layout's root to be a
        // LinearLayout, or it throws.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.cue_fragment_light_show_instructions, parent, false);
        // The root is added to the parent by hand, so attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return new LightShowInstructionsBinding(root);
    }
}
