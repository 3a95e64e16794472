/*
 * A ScrollView that tracks whether it rests at its top or bottom edge, reports reaching either
 * edge to a ScrollStateListener, and takes touches only when its content is taller than itself.
 * Edge state comes from onOverScrolled, which passes the clamped scroll offset, and is pushed out
 * through notifyScrollState. onTouchEvent records the down point, classifies each move as
 * horizontal, downward or upward, and keeps that direction in touchDirection for the next down
 * event. updateScrollable must be called after layout, because canScroll starts false and every
 * touch is refused until it runs.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.cardinfo;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    // 是否滑到顶部
    private boolean atTop = true;
    // 是否滑到底部
    private boolean atBottom = false;

    float downX = 0;
    float downY = 0;
    float moveX = 0;
    float moveY = 0;
    /**
     * Last classified move: 0 horizontal or reset, 1 finger moving down (cross > 0), 2 finger
     * moving up. It outlives the gesture and is read on the next ACTION_DOWN.
     */
    private int touchDirection;
    private boolean canScroll;
    private ScrollStateListener scrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for every event reaching this view, so an enclosing parent never takes over the
        // drag while this view is handling it.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public void setScanScrollChangedListener(ScrollStateListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A zero offset means the top edge, and clampedY tells whether the scroll was held at a
        // limit. Any other clamped offset counts as the bottom. Example: scrollY 0 with clampedY
        // true gives atTop true and atBottom false.
        if (scrollY == 0) {
            atTop = clampedY;
            atBottom = false;
        } else {
            atTop = false;
            atBottom = clampedY;
        }
        notifyScrollState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // API 9以前的版本需自己判断是否到顶部或底部
        if (Build.VERSION.SDK_INT < 9) {
            // The bottom is reached when the scroll offset plus the inner height (view height
            // minus vertical padding) equals the child's height, e.g. 400 + 600 - 0 - 0 == 1000.
            if (getScrollY() == 0) {
                atTop = true;
                atBottom = false;
            } else if (getScrollY() + getHeight() - getPaddingTop()
                    - getPaddingBottom() == getChildAt(0).getHeight()) {
                atTop = false;
                atBottom = true;
            } else {
                atTop = false;
                atBottom = false;
            }
            notifyScrollState();
        }
    }

    /**
     * Top wins over bottom. The listener is called on every edge callback, not only on the first
     * arrival. Nothing fires when neither flag is set or no listener is registered.
     */
    private void notifyScrollState() {
        if (atTop) {
            if (scrollListener != null) {
                scrollListener.onReachTop();
            }
        } else if (atBottom) {
            if (scrollListener != null) {
                scrollListener.onReachBottom();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //更新移动位置并判断方向
                moveX = ev.getX();
                moveY = ev.getY();
                final float main = moveX - downX;
                final float cross = moveY - downY;
                // A move wider than it is tall counts as horizontal. For example, from down (100,
                // 100) to (130, 40), |30| < |-60| and cross is negative, so the direction becomes
                // 2.
                if (Math.abs(main) > Math.abs(cross)) {
                    touchDirection = 0;
                } else {
                    if (cross > 0) {
                        touchDirection = 1;
                    } else {
                        touchDirection = 2;
                    }
                }
                result = super.onTouchEvent(ev);
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Uses the direction left from the previous gesture. A downward drag at the top
                // resets it and returns false without passing the down event to ScrollView.
                if (atTop && touchDirection == 1) {
                    //顶部并且往下滑则手势无效
                    touchDirection = 0;
                } else {
                    if (atBottom && touchDirection == 2) {
                        //底部并且往上滑则手势无效
                        touchDirection = 0;
                        // Leaving here skips ScrollView's handling, so this down event also
                        // returns false.
                        break;
                    }
                    result = super.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(ev);
                break;
            default:
                result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Compares the bottom of the last child with this view's height. A view 800 tall with a child
     * ending at 1200 allows scrolling; a child ending at 800 does not. Both values come from the
     * last layout pass.
     */
    public void updateScrollable() {
        View childAt = this.getChildAt(this.getChildCount() - 1);
        int bottomRange = childAt.getBottom();
        final int height = getHeight();
        if (height < bottomRange) {
            canScroll = true;
        } else {
            canScroll = false;
        }
    }

    public interface ScrollStateListener {
        /**
         * 滚动到顶部
         */
        void onReachTop();

        /**
         * 滚动到底部
         */
        void onReachBottom();
    }

}
