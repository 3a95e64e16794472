/*
 * Moves the header by scrolling this layout itself. scrollY runs from 0, with the header fully
 * shown, to the header's measured height, with the bar at the top; scrollTo clamps it and reports
 * changes to ScrollListener. onInterceptTouchEvent takes a vertical drag away from the children
 * only when that drag can move the header, and onTouchEvent then turns finger movement into
 * scrollBy. With no list set, the content counts as being at its top.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.stickyheadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout of three children: a header, a sticky bar and the content (a pager of lists).
 * Dragging up first scrolls the header away until the bar sticks at the top; dragging down brings
 * the header back once the current list (setCurrentScrollableView) is at its top. The content is
 * measured to fill the height below the bar.
 */
public class NRStickyLayout2 extends LinearLayout {

    public interface ScrollListener {
        void onScroll(int oldOffset, int offset);
    }

    private View headerView;
    private View stickyView;
    private View contentView;
    private View scrollableView;
    private ScrollListener scrollListener;
    private int touchSlop;
    private float lastY;
    /**
     * True while this layout, rather than a child, is moving the header for the current gesture.
     */
    private boolean dragging;

    public NRStickyLayout2(Context context) {
        this(context, null);
    }

    public NRStickyLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index once, so children added or reordered later are not seen.
        headerView = getChildCount() > 0 ? getChildAt(0) : null;
        stickyView = getChildCount() > 1 ? getChildAt(1) : null;
        contentView = getChildCount() > 2 ? getChildAt(2) : null;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setCurrentScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the header is measured open in both passes: a RecyclerView in it keeps the rows a clamped first pass laid out
        super.onMeasure(widthMeasureSpec, contentView == null ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (contentView != null) {
            int stickyHeight = stickyView == null ? 0 : stickyView.getMeasuredHeight();
            // The content gets the layout's full height minus the bar: a 1000px layout with a
            // 100px bar gives 900px, so with the header scrolled off, the bar and content fill the
            // layout exactly.
            int contentHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - stickyHeight);
            contentView.getLayoutParams().height = contentHeight;
            // A second pass applies the new content height. The reported height is the layout's
            // own spec size, not the children's total, and scrolling reaches the rest.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    private int getMaxOffset() {
        // The header's height is the full scroll range; without a header the layout cannot scroll.
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private boolean isContentAtTop() {
        // canScrollVertically(-1) is true while the list can still scroll up, that is, while it is
        // not at its top.
        return scrollableView == null || !scrollableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Drags within the touch slop stay with the children, so taps and small jitters
                // reach the lists.
                if (Math.abs(dy) > touchSlop) {
                    // An upward drag hides the header while any of it remains. A downward drag
                    // reveals it only once the list is at its top; until then the list scrolls
                    // first.
                    boolean hideHeader = dy < 0 && getScrollY() < getMaxOffset();
                    boolean showHeader = dy > 0 && getScrollY() > 0 && isContentAtTop();
                    if (hideHeader || showHeader) {
                        dragging = true;
                        // lastY is reset so the first scroll step is measured from here rather
                        // than from the down point, which avoids a jump of the slop distance.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Claiming DOWN keeps the following MOVE events coming here when no child handled
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up gives a negative dy, which raises scrollY and hides the
                    // header; scrollBy goes through the clamping scrollTo below.
                    scrollBy(0, (int) -dy);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example: with a 300px header, a request for 350 gives 300 and -20 gives 0. x is passed
        // through unchanged.
        int clamped = Math.max(0, Math.min(y, getMaxOffset()));
        int old = getScrollY();
        super.scrollTo(x, clamped);
        // The listener hears the old and new offsets only when the clamped value actually differs.
        if (scrollListener != null && old != clamped) {
            scrollListener.onScroll(old, clamped);
        }
    }
}
