/*
 * Builds one tappable text row per answer in a vertical list, then recolours those rows as the
 * game moves on. setAnswers rebuilds the rows and wires each click to report its index through the
 * listener. selectAnswer and showCorrectAnswer recolour rows by that same child index, so they act
 * on whatever rows the last setAnswers call made.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The answers of a trivia question, one row each; a tap reports the row index.
 */
public class AnswersView extends LinearLayout {

    private static final int CORRECT_COLOR = 0xFF2E7D32;
    private static final int INCORRECT_COLOR = 0xFFC62828;
    private static final int ANSWER_COLOR = 0x33FFFFFF;

    /**
     * Receives the zero-based position of the tapped row in the list given to setAnswers.
     */
    public interface OnAnswerViewListener {
        void onAnswerSelected(int selectedAnswer);
    }

    private int mSelectedColor = Color.WHITE;
    private OnAnswerViewListener mListener;

    public AnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
    }

    public void setOnAnswerViewListener(OnAnswerViewListener listener) {
        mListener = listener;
    }

    public void setAnswers(List<String> answers) {
        // Drops the rows of the previous question, so indices always start again at 0 for the new
        // list.
        removeAllViews();
        // 12 dp converted to pixels for this screen's density; it is used both as the padding
        // inside each row and as the gap above it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < answers.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(answers.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(ANSWER_COLOR);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            // Copied into a final local so each click handler reports its own row index and not
            // the loop variable.
            final int index = i;
            row.setOnClickListener(v -> {
                // The listener is read when the row is tapped, so a listener set after setAnswers
                // still gets taps; with none set, a tap does nothing.
                if (mListener != null) {
                    mListener.onAnswerSelected(index);
                }
            });
            addView(row, params);
        }
    }

    public void selectAnswer(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside the rows, such as -1, leaves every row in the plain answer colour.
            getChildAt(i).setBackgroundColor(i == selected ? mSelectedColor : ANSWER_COLOR);
        }
    }

    /**
     * Marks the correct row, and the selected one as wrong when it differs.
     */
    public void showCorrectAnswer(int selected, int correct) {
        for (int i = 0; i < getChildCount(); i++) {
            // The correct index is checked first, so when the player chose the correct row it gets
            // CORRECT_COLOR and no row gets INCORRECT_COLOR.
            int color = i == correct ? CORRECT_COLOR : (i == selected ? INCORRECT_COLOR : ANSWER_COLOR);
            getChildAt(i).setBackgroundColor(color);
        }
    }
}
