/*
 * Tints a horizontal progress bar with one of two colours, and recomputes the choice after every
 * setter and every progress change.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal timer bar of the trivia game: it fills with the time passed and takes the expiring
 * colour once the time left is within the expiring timeout.
 */
public class TimerProgressView extends ProgressBar {

    private int mProgressColor;
    private int mTimeExpiringColor;
    private int mTimeExpiringTimeout;
    private boolean mTimeExpiringEnabled = true;

    public TimerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Both colours start equal, so reaching the expiring window changes nothing visible until
        // the colours are set apart.
        mProgressColor = mTimeExpiringColor = 0xFFFFFFFF;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        updateColor();
    }

    public void setTimeExpiringColor(int color) {
        mTimeExpiringColor = color;
        updateColor();
    }

    public void setTimeExpiringTimeout(int timeout) {
        mTimeExpiringTimeout = timeout;
        // Setting a timeout turns expiry back on after an earlier disableTimeExpiring.
        mTimeExpiringEnabled = true;
        updateColor();
    }

    public void disableTimeExpiring() {
        mTimeExpiringEnabled = false;
        updateColor();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Recolours on each step, because the bar enters the expiring window through progress
        // alone.
        updateColor();
    }

    private void updateColor() {
        // The bar is expiring when max minus progress is at most the timeout. With max 100,
        // progress 92 and timeout 10, 8 ≤ 10; with the default timeout of 0, only a full bar
        // qualifies.
        boolean expiring = mTimeExpiringEnabled && getMax() - getProgress() <= mTimeExpiringTimeout;
        setProgressTintList(ColorStateList.valueOf(expiring ? mTimeExpiringColor : mProgressColor));
    }
}
