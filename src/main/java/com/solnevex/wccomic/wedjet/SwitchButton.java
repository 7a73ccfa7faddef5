/*
 * Draws its own switch from one value, progress. setChecked slides progress between 0 and 1 with
 * an animator that redraws each frame, setCheckedImmediately jumps it, and onDraw turns it into
 * the track colour and the thumb position. The checked state itself stays in CompoundButton.
 */
package com.solnevex.wccomic.wedjet;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when checked.
 */
public class SwitchButton extends CompoundButton {
    private static final int OFF_COLOR = 0xFFCCCCCC;
    private static final int ON_COLOR = 0xFFFF5A5F;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    // Thumb position: 0 off, 1 on.
    private float progress;
    private ValueAnimator thumbAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb starts where the initial checked state puts it, so a switch inflated as
        // checked shows on without sliding.
        progress = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before super.setChecked changes the state, so setting the same value again starts
        // no animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            if (thumbAnimator != null) {
                thumbAnimator.cancel();
            }
            // The slide starts from the current progress, so toggling mid-slide reverses from
            // where the thumb is: a switch at 0.4 that is turned off animates from 0.4 to 0 over
            // the full 200 ms.
            thumbAnimator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
            thumbAnimator.setDuration(200);
            thumbAnimator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            thumbAnimator.start();
        }
    }

    /**
     * Sets the state and puts the thumb in place at once, without the slide.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        progress = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp, which resolveSize keeps unless the parent's spec fixes
        // or caps it; at density 3 that is 144 x 84 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor((int) new ArgbEvaluator().evaluate(progress, OFF_COLOR, ON_COLOR));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float inset = getResources().getDisplayMetrics().density * 2;
        // The thumb centre runs from radius to width minus radius. At 144 x 84 px and density 3
        // the radius is 42, so the centre moves from x 42 to x 102, and the thumb's own radius is
        // 36 px.
        canvas.drawCircle(radius + (getWidth() - 2 * radius) * progress, radius, radius - inset, paint);
    }
}
