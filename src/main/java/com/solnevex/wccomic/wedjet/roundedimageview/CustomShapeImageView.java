/*
 * Clips the image to a rectangle the size of the view with 6 dp corners, rebuilding the path on
 * every draw so that it follows size changes.
 */
package com.solnevex.wccomic.wedjet.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image drawn inside a rectangle with rounded corners (covers).
 */
public class CustomShapeImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CustomShapeImageView(Context context) {
        this(context, null);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once; at density 2 the corners have a 12 px radius.
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // Only ImageView.onDraw's painting is clipped; a background drawn before it keeps square
        // corners.
        super.onDraw(canvas);
        canvas.restore();
    }
}
