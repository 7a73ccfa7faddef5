/*
 * Keeps this RelativeLayout square by using the width it is offered for both dimensions.
 */
package com.solnevex.wccomic.util.choosePic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout{
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize with fallback 0 takes the width from the incoming spec. The layout is
        // then measured again with an EXACTLY spec of that width on both axes, so the parent's
        // height spec is ignored: a 300px-wide slot gives a 300 by 300 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        /* 高度和宽度一样 */
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                childWidthSize, MeasureSpec.EXACTLY);
//        MeasureSpec.makeMeasureSpec(size, mode):根据提供的size和mode得到一个测量参数
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
