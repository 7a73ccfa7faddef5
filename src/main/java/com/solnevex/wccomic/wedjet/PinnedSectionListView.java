/*
 * Draws a copy of the current section row over the list after the rows themselves are drawn.
 * dispatchDraw finds the nearest section row at or above the first visible position. It builds a
 * view for that row only when the position changes, and shifts the copy up when the next section
 * row reaches it. handleDataChanged clears the cached position so that new data rebuilds the copy.
 */
package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows stay pinned at the top while their section scrolls under them;
 * the next section row pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {
    private View pinnedView;
    private int pinnedPosition = -1;

    /**
     * The adapter says which view types are section rows.
     */
    public interface b_2 extends ListAdapter {
        boolean a(int viewType);
    }

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSection(b_2 adapter, int position) {
        return adapter.a(adapter.getItemViewType(position));
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof b_2) || getChildCount() == 0) {
            return;
        }
        b_2 adapter = (b_2) getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isSection(adapter, section)) {
            section--;
        }
        // There is nothing to pin when no section lies at or above the first row. When the first
        // visible row is the section itself and its top hasn't passed above the padding, the real
        // row is showing, so no copy is drawn.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != pinnedPosition) {
            pinnedPosition = section;
            // A null convertView makes the adapter build a fresh view that belongs to no row. It
            // is measured and laid out here by hand because it is only drawn, never added as a
            // child.
            pinnedView = adapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        }
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(adapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // Example: with a pinned height of 50 and the next section's top 30 px below the
                // padding, the offset is 30 - 50 = -20, so the copy is drawn 20 px higher. At 80
                // px down the offset is min(0, 30) = 0.
                offset = Math.min(0, top - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
