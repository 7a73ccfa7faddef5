/*
 * Shows the adapter's views as pages side by side, each as wide as the carousel, and shows one by
 * scrolling this view to its offset; current is the page shown. setAdapter builds all pages once.
 * On release, onTouchEvent either has snapTo animate to a page chosen by fling speed or nearness,
 * or turns a tap into an item click. While auto flow is on, the flowNext runnable turns one page
 * per timeSpan: a touch or a detach takes it off the queue, and endTouch or attach posts it again.
 * Every page change goes through updateIndicator to the dots.
 */
package com.solnevex.wccomic.wedjet.viewflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A banner carousel: the adapter's views side by side, one page at a time. Swiping moves between
 * pages, a tap is an item click, and auto flow moves to the next page every time span.
 */
public class MyViewFlow extends AdapterView<Adapter> {
    /**
     * Milliseconds for the scroll animation to a page.
     */
    private static final int SNAP_DURATION = 400;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Moves to the next page, wrapping from the last page back to 0 (with three pages, 2 becomes
     * 0), then posts itself again. One post therefore keeps auto flow going until it is removed;
     * with fewer than two pages it only reposts.
     */
    private final Runnable flowNext = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                snapTo((current + 1) % getChildCount());
            }
            postDelayed(this, timeSpan);
        }
    };
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    /**
     * May be null; then no parent is asked to stop intercepting.
     */
    private ViewGroup listView;
    private long timeSpan = 3000;
    /**
     * 0 means the indicator shows one dot per child.
     */
    private int sideBuffer;
    /**
     * Index of the page shown or being animated to; snapTo sets it at the start of the animation.
     */
    private int current;
    private boolean autoFlow;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocityTracker;
    private ValueAnimator snapAnimator;

    public MyViewFlow(Context context) {
        this(context, null);
    }

    public MyViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Builds every page up front with no recycled view. A child that brought its own layout
        // params keeps them; the others fill the carousel. addViewInLayout skips a layout request
        // per child, and one requestLayout follows.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, i, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        current = 0;
        requestLayout();
        updateIndicator();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(current);
    }

    @Override
    public void setSelection(int position) {
        // Stops any snap first, or it would keep scrolling past this jump. Before the first layout
        // getWidth is 0, but onLayout scrolls to current times the width when it runs.
        stopSnap();
        current = position;
        scrollTo(position * getWidth(), 0);
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    /**
     * The time between two pages of the auto flow, in ms.
     */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /**
     * The number of banners the indicator shows as dots.
     */
    public void setmSideBuffer(int sideBuffer) {
        // With a sideBuffer of 3 and five pages, page 4 lights dot 4 % 3 = 1.
        this.sideBuffer = sideBuffer;
        updateIndicator();
    }

    /**
     * The scrolling view around the carousel, kept from taking over a horizontal swipe.
     */
    public void setListView(ViewGroup listView) {
        this.listView = listView;
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing first keeps repeated calls from queuing two runnables and doubling the pace.
        removeCallbacks(flowNext);
        postDelayed(flowNext, timeSpan);
    }

    private void updateIndicator() {
        int count = sideBuffer > 0 ? sideBuffer : getChildCount();
        // Skips when there is nothing to show, which also keeps current % count off a zero count.
        if (indicator != null && count > 0) {
            indicator.setCurrent(current % count, count);
        }
    }

    private void snapTo(int page) {
        // Clamps to a real page, so a fling past the last page or before the first stops at the
        // end.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        stopSnap();
        // Animates the scroll from where it is to the page's left edge; current and the indicator
        // change at once, not when the animation ends.
        snapAnimator = ValueAnimator.ofInt(getScrollX(), page * getWidth());
        snapAnimator.setDuration(SNAP_DURATION);
        snapAnimator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        snapAnimator.start();
        current = page;
        updateIndicator();
    }

    private void stopSnap() {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured against the carousel's exact size: MATCH_PARENT gives the full
        // size, and a fixed size keeps its own.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(width, 0, params.width), getChildMeasureSpec(height, 0, params.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i sits at x = i * width, so showing it means scrolling to i * width; at 720 px
            // wide, page 2 starts at 1440.
            child.layout(i * width, 0, i * width + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // A running snap owns the scroll; otherwise, for example after a size change, the scroll
        // is reset to the current page.
        if (snapAnimator == null || !snapAnimator.isRunning()) {
            scrollTo(current * width, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts auto flow on attach if it was started; detach removes it, so nothing runs while
        // the view is off the window.
        removeCallbacks(flowNext);
        if (autoFlow) {
            postDelayed(flowNext, timeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flowNext);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true for every event while there is a page, so the later moves and the up of the
        // gesture reach it.
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any snap and pauses auto flow; endTouch restarts it.
                stopSnap();
                removeCallbacks(flowNext);
                downX = x;
                downY = ev.getY();
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only past the touch slop and only when the move is more horizontal
                // than vertical. lastX restarts here so the slop distance is not added as a jump.
                if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = x;
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    int max = (getChildCount() - 1) * getWidth();
                    // A finger moving left lowers x and raises the scroll, which stays between 0
                    // and the last page's offset.
                    scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - x)), 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in px per second, and a negative value means the finger moved
                    // left. A fast fling moves one page from current; otherwise the nearest page
                    // wins, as a scroll of 1100 at width 720 rounds 1.53 to page 2.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int page = Math.round((float) getScrollX() / getWidth());
                    if (velocity < -minFlingVelocity) {
                        page = current + 1;
                    } else if (velocity > minFlingVelocity) {
                        page = current - 1;
                    }
                    snapTo(page);
                } else if (Math.abs(x - downX) <= touchSlop) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    performItemClick(getChildAt(current), current, adapter.getItemId(current));
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles on the nearest page.
                snapTo(Math.round((float) getScrollX() / getWidth()));
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (listView != null) {
            listView.requestDisallowInterceptTouchEvent(false);
        }
        // The tracker is released after each gesture and obtained again on the next event.
        velocityTracker.recycle();
        velocityTracker = null;
        // Auto flow waits a full time span after the touch ends.
        if (autoFlow) {
            postDelayed(flowNext, timeSpan);
        }
    }
}
