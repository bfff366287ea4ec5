/*
 * Holds the views of the sponsor gap shown before each question, found once from the root view.
 * The root is itself the gap content, so callers can set the logo, texts and score directly.
 */
package ccue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrodor.cue.R;
import com.selrodor.live.view.ScoreView;

/**
 * View binding of cue_view_trivia_gap, the sponsor view shown before each question; its root is
 * the gap content.
 */
public final class GapLayout {

    public final View gapContent;
    public final ImageView gapLogo;
    public final TextView headerText;
    public final TextView titleText;
    public final ScoreView scoreView;

    private GapLayout(View rootView) {
        // The root is the content, so no lookup is needed and gapContent is never null.
        gapContent = rootView;
        gapLogo = rootView.findViewById(R.id.trivia_gap_logo);
        headerText = rootView.findViewById(R.id.trivia_gap_header);
        titleText = rootView.findViewById(R.id.trivia_gap_title);
        scoreView = rootView.findViewById(R.id.trivia_gap_score);
    }

    public static GapLayout bind(View rootView) {
        return new GapLayout(rootView);
    }
}
