/*
 * Wraps the first inflated child between a header and a footer that it adds itself, and moves all
 * three together through one offset, spinner. Touch handling turns vertical drags at either end of
 * the content into that offset. Releasing past the header or footer height, or the content
 * reaching its end with auto load-more on, moves the state to REFRESHING or LOADING and calls the
 * listener. The caller must then call finishRefresh or finishLoadMore, which return the state to
 * IDLE and slide the content back. No drag starts while the state isn't IDLE.
 */
package com.solnevex.wccomic.wedjet.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.drawable.LoadingDrawable;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A vertical container around one content child. Pulling the content down past the header height
 * refreshes; pulling it up when it can't scroll further down, or (auto load-more) scrolling it to
 * its end, loads more. Header and footer are spinners; the content moves with them.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    /**
     * A drag moves the content half the finger's distance: 150 px of finger travel gives an offset
     * of 75 px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int SETTLE_DURATION = 300;

    private final float density;
    private final int touchSlop;
    private final LoadingDrawable headerSpinner = new LoadingDrawable();
    private final LoadingDrawable footerSpinner = new LoadingDrawable();
    private final ImageView header;
    private final ImageView footer;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::onContentScrolled;
    private View content;
    private int headerHeight;
    private final int footerHeight;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private int state = IDLE;
    // Offset of the content: above 0 the header shows, below 0 the footer.
    private int spinner;
    // 1 while pulling down, -1 while pulling up, 0 otherwise.
    private int dragDirection;
    private float downX;
    private float downY;
    private ValueAnimator spinnerAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = spinnerView(context, headerSpinner);
        footer = spinnerView(context, footerSpinner);
    }

    private static ImageView spinnerView(Context context, LoadingDrawable drawable) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(drawable);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the single child from the layout file. It is taken as child 0 before
        // the header and footer are added after it, and measuring and layout then use it without a
        // null check.
        content = getChildAt(0);
        addView(header);
        addView(footer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This layout takes the content's size. Header and footer are then measured to the inner
        // width at their fixed heights, so they never change this layout's size.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        header.measure(innerWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.measure(innerWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        // The header sits just above the content's top and the footer just below the bottom
        // padding edge; they come into view only through the translation that moveSpinner applies.
        header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footerHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolls anywhere in the window's view tree call onContentScrolled, which is how auto
        // load-more notices the content reaching its end.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Down is recorded here as well as in onTouchEvent, because while a child takes the
            // touch this layout's onTouchEvent never sees it.
            downX = ev.getX();
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragDirection = dragDirection(ev);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = dragDirection(ev);
                }
                if (dragDirection != 0) {
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                    // Clamped to the dragged side at up to twice the header or footer height. At
                    // density 2 headerHeight is 120 px, so a 300 px pull gives 150 and a 600 px
                    // pull gives 240.
                    moveSpinner(dragDirection > 0 ? Math.min(Math.max(offset, 0), 2 * headerHeight)
                            : Math.max(Math.min(offset, 0), -2 * footerHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing at 150 with a 120 px header refreshes and settles at 120. Releasing at
                // 75 reaches the last branch and slides back to 0.
                if (dragDirection > 0 && spinner >= headerHeight) {
                    startRefresh(SETTLE_DURATION, headerHeight);
                } else if (dragDirection < 0 && spinner <= -footerHeight) {
                    startLoadMore();
                } else if (state == IDLE) {
                    animateSpinner(0, SETTLE_DURATION);
                }
                dragDirection = 0;
                break;
        }
        return true;
    }

    private int dragDirection(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // No drag starts during a refresh or load-more, before the finger passes the touch slop,
        // or when the motion is more sideways than vertical, which leaves horizontal swipes to the
        // content.
        if (state != IDLE || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return 0;
        }
        // A pull down counts only at the top of the content, and a pull up only at its bottom with
        // load-more possible.
        if (dy > 0 && !canScroll(-1)) {
            return 1;
        }
        if (dy < 0 && !canScroll(1) && canLoadMore()) {
            return -1;
        }
        return 0;
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && onLoadMoreListener != null;
    }

    private void onContentScrolled() {
        if (enableAutoLoadMore && state == IDLE && canLoadMore() && isShown()
                && canScroll(-1) && !canScroll(1)) {
            startLoadMore();
        }
    }

    /**
     * Whether the content can scroll on up (-1) or down (1). A RecyclerView is judged by its first
     * and last laid-out items, as its own scroll estimate miscounts rows of no height.
     */
    private boolean canScroll(int direction) {
        RecyclerView.LayoutManager manager = content instanceof RecyclerView ? ((RecyclerView) content).getLayoutManager() : null;
        if (manager == null) {
            return content.canScrollVertically(direction);
        }
        int children = manager.getChildCount();
        if (children == 0) {
            return false;
        }
        if (direction < 0) {
            View first = manager.getChildAt(0);
            // Scrolling up is possible when the first laid-out item isn't item 0 or its decorated
            // top sits above the top padding; item 0 at top -10 with padding 0 can still scroll.
            return manager.getPosition(first) > 0 || manager.getDecoratedTop(first) < content.getPaddingTop();
        }
        View last = manager.getChildAt(children - 1);
        return manager.getPosition(last) < manager.getItemCount() - 1
                || manager.getDecoratedBottom(last) > content.getHeight() - content.getPaddingBottom();
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        // A positive offset brings the header into view above the lowered content, and a negative
        // one brings the footer into view below it.
        content.setTranslationY(offset);
        header.setTranslationY(offset);
        footer.setTranslationY(offset);
    }

    private void animateSpinner(int target, long duration) {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
        }
        spinnerAnimator = ValueAnimator.ofInt(spinner, target);
        spinnerAnimator.setDuration(duration);
        spinnerAnimator.addUpdateListener(a -> moveSpinner((int) a.getAnimatedValue()));
        spinnerAnimator.start();
    }

    private void startRefresh(long duration, int offset) {
        state = REFRESHING;
        headerSpinner.start();
        animateSpinner(offset, duration);
        if (onRefreshListener != null) {
            // The listener runs within this call. Until it leads to finishRefresh the state stays
            // REFRESHING, so no drag or auto load-more can start.
            onRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        footerSpinner.start();
        animateSpinner(-footerHeight, SETTLE_DURATION);
        onLoadMoreListener.onLoadMore(this);
    }

    public void setHeaderHeight(float heightDp) {
        headerHeight = (int) (heightDp * density);
        // requestLayout is needed because measuring and layout read headerHeight to size and place
        // the header.
        requestLayout();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * With auto load-more off, only pulling up at the end loads the next page.
     */
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    /**
     * This layout never bounces the content on a fling, so there is nothing to switch.
     */
    public void setEnableOverScrollBounce(boolean enabled) {
    }

    /**
     * Called as b(false) before the finish calls of two local shelves; its meaning isn't known, so
     * it is kept as called and changes nothing.
     */
    public void b(boolean value) {
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * After delay ms, moves the header in over duration ms to dragRate times its height and
     * refreshes, unless a refresh or load-more is running.
     */
    public void autoRefresh(int delay, int duration, float dragRate) {
        postDelayed(() -> {
            if (state == IDLE) {
                // At density 2, a headerHeight of 120 and a dragRate of 1.5 open the header to 180
                // px.
                startRefresh(duration, (int) (headerHeight * dragRate));
            }
        }, delay);
    }

    @Override
    public void finishRefresh() {
        // Each finish call acts only in its own state, so finishRefresh during a load-more, or a
        // repeated call, changes nothing.
        if (state == REFRESHING) {
            state = IDLE;
            headerSpinner.stop();
            animateSpinner(0, SETTLE_DURATION);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            footerSpinner.stop();
            animateSpinner(0, SETTLE_DURATION);
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        // Set after finishLoadMore so that no further load starts until setNoMoreData(false)
        // clears it.
        noMoreData = true;
    }
}
