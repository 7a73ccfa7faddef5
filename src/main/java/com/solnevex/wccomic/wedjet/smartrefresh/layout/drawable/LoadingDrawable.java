/*
 * Draws a spinner: a round-capped arc sweeping 270 degrees, whose start angle a looping
 * ValueAnimator moves from 0 to 360 every second. The animator's update listener stores the angle
 * and invalidates, and draw reads it, so the arc turns only between start and stop. Color, alpha
 * and filter all go to the one shared Paint.
 */
package com.solnevex.wccomic.wedjet.smartrefresh.layout.drawable;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinner: a three-quarter arc that turns once a second while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int size;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public LoadingDrawable() {
        // Sizes are in dp: at density 2 the intrinsic size is 48 px and the stroke 5 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2.5f * density);
        paint.setColor(0xFF999999);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the new start angle and asks the host to redraw; draw does no timing
        // of its own.
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Draws in the largest square centered in the bounds, pulled in by half the stroke width
        // so the stroke's outer edge stays inside; with 48 px bounds and a 5 px stroke the square
        // runs from 2.5 to 45.5.
        float side = Math.min(b.width(), b.height());
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(b.centerX() - side / 2 + inset, b.centerY() - side / 2 + inset,
                b.centerX() + side / 2 - inset, b.centerY() + side / 2 - inset);
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the arc covers only part of its square.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Calling start on a started animator would restart it from angle 0, so that call is
        // skipped.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves the arc drawn at its last angle.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
