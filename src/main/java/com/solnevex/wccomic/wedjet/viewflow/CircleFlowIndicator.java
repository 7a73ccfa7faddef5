/*
 * Draws one dot per page in a centered row, the current page's dot opaque white and the rest
 * half-transparent white. MyViewFlow feeds it page and count through setCurrent.
 */
package com.solnevex.wccomic.wedjet.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a MyViewFlow, one per banner; the current one is filled.
 */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 3 dp; each dot takes a slot of 4 radii, its diameter plus an equal
        // gap.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    void setCurrent(int current, int count) {
        // The width depends on count, so a new count needs a new measure; a page change alone only
        // redraws.
        if (count != this.count) {
            requestLayout();
        }
        this.current = current;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = 4 * radius;
        // Centers the slots: with radius 6, three dots and width 100, left = (100 - 72) / 2 + 12 =
        // 26, which puts the dot centers at 26, 50 and 74.
        float left = (getWidth() - count * spacing) / 2 + spacing / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(left + i * spacing, cy, radius, paint);
        }
    }
}
