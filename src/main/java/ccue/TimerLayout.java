/*
 * Binds the trivia timer bar's views by id once, in the constructor, so callers reach the exit
 * button, score and progress views as fields; the bound root itself serves as the nav bar.
 */
package ccue;

import android.view.View;
import android.widget.ImageView;

import com.selrodor.cue.R;
import com.selrodor.live.view.ScoreView;
import com.selrodor.live.view.TimerProgressView;

/**
 * View binding of cue_view_trivia_timer; its root is the nav bar.
 */
public final class TimerLayout {

    public final View navBar;
    public final ImageView exitButton;
    public final ScoreView scoreView;
    public final TimerProgressView progressBar;

    private TimerLayout(View rootView) {
        navBar = rootView;
        // findViewById returns null when the layout lacks an id, and that field then stays null.
        exitButton = rootView.findViewById(R.id.trivia_exit_button);
        scoreView = rootView.findViewById(R.id.trivia_timer_score);
        progressBar = rootView.findViewById(R.id.trivia_progress_bar);
    }

    public static TimerLayout bind(View rootView) {
        return new TimerLayout(rootView);
    }
}
