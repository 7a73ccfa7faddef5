/*
 * Uses ViewFlipper's own timer to cycle the child views. The constructor sets the interval and the
 * vertical slide pair, and onFinishInflate decides once, from the inflated children, whether
 * flipping starts by itself; children added later in code don't change that choice.
 */
package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Rolls through its child views (lines of text) upwards, one every three seconds, when it holds
 * more than one.
 */
public class AutoRollLayout extends ViewFlipper {

    /**
     * Both callbacks default to doing nothing, so an implementer overrides only the one it needs.
     */
    public interface AutoRollListener {
        default void onRollStart() {
        }

        default void onRollPosition(int position) {
        }
    }

    public AutoRollLayout(Context context) {
        this(context, null);
    }

    public AutoRollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(roll(1f, 0f));
        setOutAnimation(roll(0f, -1f));
    }

    private static Animation roll(float fromY, float toY) {
        // The Y values are fractions of the view's own height: the incoming child slides from one
        // height below (1f) into place (0f), the outgoing one from place to one height above
        // (-1f), each over 500 ms within the 3000 ms interval.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setAutoStart(getChildCount() > 1);
    }
}
