/*
 * Shows a trivia score as decimal text; each setScore call replaces the whole text, so 7 shows as
 * 7.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shows a trivia score.
 */
public class ScoreView extends AppCompatTextView {

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(int score) {
        setText(String.valueOf(score));
    }
}
