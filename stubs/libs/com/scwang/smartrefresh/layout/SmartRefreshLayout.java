// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), SmartRefreshLayout: hosts one scrolling content
// view. Pulled down while the content is at its top, or up while it is at its end (load-more enabled), the
// content follows the finger; released past the trigger distance, it stays offset and the refresh or load-more
// listener is called, until finishRefresh() or finishLoadMore(). setEnableLoadMore(boolean) enables load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull only moves the content view, unlike the library, which shows and animates a refresh
 * header and a load-more footer.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private int state = IDLE;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    /**
     * Snaps the content straight back to offset 0 the moment it is called, with no animation,
     * whereas the library animates the header and content back.
     */
    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            setOffset(0);
        }
        return this;
    }

    /**
     * Like finishRefresh, this resets the offset at once with no animation, unlike the library,
     * which animates the footer and content back.
     */
    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            setOffset(0);
        }
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.loadMoreEnabled = enabled;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content fills the layout whatever its own layout params say (the app's layouts give it 0dp
            // with a weight, which would otherwise measure it 0 high).
            child.measure(fill(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
                    fill(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentWidth : width,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentHeight : height);
    }

    private static int fill(int spec, int padding) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
            return spec;
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(spec) - padding), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            child.setTranslationY(offset);
        }
    }

    private void setOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
    }

    /** Whether a vertical drag of dy from the touch-down point starts a pull. */
    private boolean startsPull(float dy) {
        View content = content();
        if (content == null || state != IDLE) {
            return false;
        }
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            return true;
        }
        return dy < -touchSlop && loadMoreEnabled && loadMoreListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return state == IDLE && content() != null;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = startsPull(dy);
                    if (!dragging) {
                        return true;
                    }
                }
                dy /= 2;
                if (refreshListener != null && dy > 0) {
                    setOffset(Math.min(dy, triggerDistance * 2));
                } else if (loadMoreEnabled && loadMoreListener != null && dy < 0) {
                    setOffset(Math.max(dy, -triggerDistance * 2));
                } else {
                    setOffset(0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * On release the content jumps to the trigger offset or to 0, unlike the library, which
     * animates it there.
     */
    private void release() {
        if (offset >= triggerDistance && refreshListener != null) {
            state = REFRESHING;
            setOffset(triggerDistance);
            refreshListener.onRefresh(this);
        } else if (offset <= -triggerDistance && loadMoreEnabled && loadMoreListener != null) {
            state = LOADING;
            setOffset(-triggerDistance);
            loadMoreListener.onLoadMore(this);
        } else {
            setOffset(0);
        }
    }
}
