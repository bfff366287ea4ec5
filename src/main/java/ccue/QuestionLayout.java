/*
 * Finds the question number, question text and answers view once from a root view, and keeps the
 * root for getRoot. Callers can then fill in a trivia question without repeated lookups.
 */
package ccue;

import android.view.View;
import android.widget.TextView;

import com.selrodor.cue.R;
import com.selrodor.live.view.AnswersView;

/**
 * View binding of cue_view_trivia_question.
 */
public final class QuestionLayout {

    private final View rootView;
    public final TextView questionNumberText;
    public final TextView questionText;
    public final AnswersView answersView;

    private QuestionLayout(View rootView) {
        this.rootView = rootView;
        questionNumberText = rootView.findViewById(R.id.trivia_question_number);
        questionText = rootView.findViewById(R.id.trivia_question_text);
        answersView = rootView.findViewById(R.id.trivia_answers);
    }

    public View getRoot() {
        return rootView;
    }

    public static QuestionLayout bind(View rootView) {
        return new QuestionLayout(rootView);
    }
}
