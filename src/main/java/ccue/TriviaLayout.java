/*
 * Binds the trivia screen's parts by container id. The timer bar, question and result containers
 * each go through their own binding class, and the question view is also kept as a plain View.
 */
package ccue;

import android.view.View;

import com.selrodor.cue.R;

/**
 * View binding of cue_view_trivia: timer bar, question and result.
 */
public final class TriviaLayout {

    public final TimerLayout timerLayout;
    public final View questionView;
    public final QuestionLayout questionLayout;
    public final ResultLayout resultLayout;

    private TriviaLayout(View rootView) {
        // TimerLayout.bind calls findViewById on this container, so cue_view_trivia must contain
        // this id or binding fails here.
        timerLayout = TimerLayout.bind(rootView.findViewById(R.id.trivia_timer_layout));
        questionView = rootView.findViewById(R.id.trivia_question_view);
        questionLayout = QuestionLayout.bind(rootView.findViewById(R.id.trivia_question_layout));
        resultLayout = ResultLayout.bind(rootView.findViewById(R.id.trivia_result_layout));
    }

    public static TriviaLayout bind(View rootView) {
        return new TriviaLayout(rootView);
    }
}
