package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text folded to three lines; a click opens it in full and another folds it again.
 */
public class ClickShowMoreLayout extends TextView {
    private static final int FOLDED_LINES = 3;
    private boolean open;

    public ClickShowMoreLayout(Context context) {
        this(context, null);
    }

    public ClickShowMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(v -> {
            open = !open;
            setMaxLines(open ? Integer.MAX_VALUE : FOLDED_LINES);
        });
    }
}
