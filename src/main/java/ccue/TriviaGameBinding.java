/*
 * Inflates or wraps the trivia game fragment layout, whose root must be a FrameLayout. It binds
 * that layout's two nested parts, TriviaLayout and GapLayout, from their container ids, and
 * exposes them as fields next to the root.
 */
package ccue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrodor.cue.R;

/**
 * View binding of cue_fragment_trivia_game.
 */
public final class TriviaGameBinding {

    private final FrameLayout rootView;
    public final TriviaLayout triviaLayout;
    public final GapLayout gapLayout;

    private TriviaGameBinding(FrameLayout rootView) {
        this.rootView = rootView;
        triviaLayout = TriviaLayout.bind(rootView.findViewById(R.id.trivia_layout));
        gapLayout = GapLayout.bind(rootView.findViewById(R.id.trivia_gap_layout));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static TriviaGameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that inflate returns the layout's own root rather than the
        // parent. When attachToParent is set, the root is added here, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.cue_fragment_trivia_game, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TriviaGameBinding bind(View root) {
        // Throws ClassCastException if the root is not a FrameLayout.
        return new TriviaGameBinding((FrameLayout) root);
    }
}
