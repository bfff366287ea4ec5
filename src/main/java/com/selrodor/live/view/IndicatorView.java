/*
 * Draws one circle per page, laid out on a grid derived from the view's height, and draws the
 * active index in the full colour.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the active one drawn opaque.
 */
public class IndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mActive;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicators(int count) {
        mCount = count;
        mActive = 0;
        // Requests a new layout as well as a redraw, because the measured width depends on the
        // count; setActive only redraws.
        requestLayout();
        invalidate();
    }

    public void setActive(int position) {
        mActive = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Asks for height × 2 × count in width, capped by the parent's width spec; for example,
        // height 20 and three dots ask for 120.
        setMeasuredDimension(resolveSize(height * 2 * mCount, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mActive ? Color.WHITE : 0x80FFFFFF);
            // Centres fall at height × (2i + 1) with radius height / 4, so height 20 gives centres
            // 20, 60 and 100 and radius 5.
            canvas.drawCircle(getHeight() * (2 * i + 1), getHeight() / 2f, radius, mPaint);
        }
    }
}
