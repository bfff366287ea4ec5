/*
 * Finds the trivia result views once from a root view, including the nested winner form, which it
 * binds as a FormLayout.
 */
package ccue;

import android.view.View;
import android.widget.TextView;

import com.selrodor.cue.R;
import com.selrodor.live.view.ScoreView;

/**
 * View binding of cue_view_trivia_result: result title, loading text, links and the winner form.
 */
public final class ResultLayout {

    private final View rootView;
    public final TextView resultText;
    public final TextView titleText;
    public final ScoreView scoreView;
    public final TextView headerText;
    public final FormLayout formLayout;

    private ResultLayout(View rootView) {
        this.rootView = rootView;
        resultText = rootView.findViewById(R.id.trivia_result_text);
        titleText = rootView.findViewById(R.id.trivia_result_title);
        scoreView = rootView.findViewById(R.id.trivia_result_score);
        headerText = rootView.findViewById(R.id.trivia_result_header);
        // The form's own views are looked up inside the trivia_form_layout child. If that id is
        // missing, FormLayout.bind gets null and its constructor throws.
        formLayout = FormLayout.bind(rootView.findViewById(R.id.trivia_form_layout));
    }

    public View getRoot() {
        return rootView;
    }

    public static ResultLayout bind(View rootView) {
        return new ResultLayout(rootView);
    }
}
