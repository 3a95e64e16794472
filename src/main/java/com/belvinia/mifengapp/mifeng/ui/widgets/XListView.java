/*
 * Drives a pull-down header and a load-more footer from the list's own touch and scroll callbacks.
 * Moves in onTouchEvent grow or shrink the header's visible height, and the release either starts
 * a refresh or slides the header back through the shared Scroller, which computeScroll steps each
 * frame. onScroll loads more when a user scroll shows the last row. The refreshing and loadingMore
 * flags keep either action from starting twice until the host calls stopRefresh or stopLoadMore.
 * The list registers itself as its own scroll listener and forwards every call to the one callers
 * set.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-to-refresh (an XListViewHeader on top) and load-more (a
 * PagedStaggeredGridViewFooter at the bottom). Pulling the header past its content height and
 * releasing starts a refresh; reaching the end of the list, or tapping the footer, loads more
 * while load-more is enabled. The host ends each with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * A scroll listener that is also told when a scroll starts.
     */
    public interface OnScrollListener extends AbsListView.OnScrollListener {
        void onScrollStart(View view);
    }

    // A pull moves the header by 1/1.8 of the finger's way.
    private static final float PULL_RATIO = 1.8f;
    /**
     * Duration in milliseconds of each header slide run by the Scroller.
     */
    private static final int SCROLL_DURATION = 400;

    private XListViewHeader header;
    private TextView timeView;
    private PagedStaggeredGridViewFooter footer;
    private Scroller scroller;

    /**
     * The caller's listener; the superclass only ever holds this list as its listener, and each
     * callback is forwarded here.
     */
    private AbsListView.OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    /**
     * Off until setPullLoadEnable(true), so the footer stays collapsed and no load starts.
     */
    private boolean loadMoreEnabled;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;

    /**
     * -1 means no finger position is recorded; onTouchEvent fills it in from the first event it
     * sees.
     */
    private float lastY = -1;
    /**
     * Keeping the last state lets onScrollStateChanged catch the change from idle to moving and
     * lets onScroll skip loads while the list is idle.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Registering through super skips this class's override, which only stores the caller's
        // listener.
        super.setOnScrollListener(this);

        // The header reads its offset from this list's attributes, but must not take over the
        // list's own id, padding, background or visibility from them.
        header = new XListViewHeader(context, attrs);
        header.setId(NO_ID);
        header.setPadding(0, 0, 0, 0);
        header.setBackground(null);
        header.setVisibility(VISIBLE);
        timeView = (TextView) header.findViewById(R.id.xlist_view_header_time);
        // Added as a non-selectable header, so it sits above every adapter row.
        addHeaderView(header, null, false);

        footer = new PagedStaggeredGridViewFooter(context, null);
        // Kept collapsed until load-more is enabled.
        footer.collapse();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter.
        if (!footerAdded) {
            footerAdded = true;
            // The flag keeps a later setAdapter call from adding the same footer a second time.
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stored only; the list stays registered with the superclass and forwards to this
        // listener.
        this.scrollListener = l;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // During a refresh the header keeps its refreshing height; stopRefresh slides it back
        // later.
        if (!enable && !refreshing) {
            resetHeaderHeight();
        }
    }

    public void setRefreshEnabled(boolean enable) {
        setPullRefreshEnable(enable);
    }

    public void setPullRefreshEnabled(boolean enable) {
        setPullRefreshEnable(enable);
    }

    /**
     * Enabling expands the footer and makes it tappable; disabling collapses it.
     */
    public void setPullLoadEnable(boolean enable) {
        loadMoreEnabled = enable;
        if (enable) {
            footer.expand();
            // Enabling during a load shows the loading state again, so the footer matches
            // loadingMore.
            footer.setState(loadingMore ? PagedStaggeredGridViewFooter.STATE_LOADING : PagedStaggeredGridViewFooter.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startLoadMore checks the flags itself, so taps while loading or while
                    // disabled do nothing.
                    startLoadMore();
                }
            });
        } else {
            footer.collapse();
            footer.setOnClickListener(null);
        }
        footer.requestLayout();
    }

    public void setLoadMoreEnabled(boolean enable) {
        setPullLoadEnable(enable);
    }

    /**
     * When false, more is loaded only by tapping the footer, not by scrolling to the end.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setHeaderOffset(int offset) {
        header.setHeaderOffset(offset);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header and calls the refresh listener. Does nothing while a refresh is
     * running.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        showRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void autoRefresh() {
        startRefresh();
    }

    /**
     * Shows the refreshing header without calling the listener, for a load started elsewhere.
     */
    public void showRefreshing() {
        refreshing = true;
        header.setState(XListViewHeader.STATE_REFRESHING);
        // Target is the offset plus the content height; with an offset of 0 and 60 px of content,
        // the header slides to 60 px.
        scrollHeaderTo(header.getHeaderOffset() + getHeaderContentHeight());
    }

    public void startRefreshing() {
        showRefreshing();
    }

    public void startLoading() {
        showRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            showRefreshing();
        } else {
            stopRefresh();
        }
    }

    public void stopRefresh() {
        // Only a running refresh has its state reset, but the header slides back in every case, so
        // calling this while idle also collapses a partly pulled header.
        if (refreshing) {
            refreshing = false;
            header.setState(XListViewHeader.STATE_NORMAL);
        }
        resetHeaderHeight();
    }

    /**
     * Ends the refresh; a true flag also stamps the header with the current time.
     */
    public void stopRefresh(boolean updated) {
        stopRefresh();
        if (updated) {
            setRefreshTime(new Date());
        }
    }

    public void finishRefresh(boolean updated) {
        stopRefresh(updated);
    }

    public void setRefreshTime(Date time) {
        if (timeView != null && time != null) {
            // Month, day, then hours and minutes on the 24-hour clock, with no year.
            String text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(time);
            timeView.setText(getContext().getString(R.string.xlist_view_header_last_time, text));
            timeView.setVisibility(VISIBLE);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(PagedStaggeredGridViewFooter.STATE_NORMAL);
        }
    }

    public void stopLoadMore(boolean updated) {
        stopLoadMore();
    }

    public void finishLoadMore() {
        stopLoadMore();
    }

    private void startLoadMore() {
        // Ignored while load-more is disabled or a load is already running, until stopLoadMore
        // clears loadingMore.
        if (!loadMoreEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footer.setState(PagedStaggeredGridViewFooter.STATE_LOADING);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private int getHeaderContentHeight() {
        View content = header.getViewContent();
        int height = content.getHeight();
        if (height == 0) {
            // Before the first layout the content reports a height of 0, so it is measured without
            // limits to get its natural height.
            content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = content.getMeasuredHeight();
        }
        return height;
    }

    private void updateHeaderHeight(float delta) {
        // The cast drops the fraction, so a finger move of 9 px becomes 5.0 after the pull ratio
        // and adds 5 px; moves under 1.8 px add nothing.
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (!refreshing) {
            // READY only when the header is strictly taller than the offset plus the content
            // height; exactly equal stays NORMAL. While refreshing, the state is left alone.
            header.setState(header.getVisiableHeight() > header.getHeaderOffset() + getHeaderContentHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the first row selected, so the list stays at its top while the header changes
        // height.
        setSelection(0);
    }

    /**
     * Slides the header back: to its content height while refreshing, else to the offset.
     */
    private void resetHeaderHeight() {
        scrollHeaderTo(refreshing ? header.getHeaderOffset() + getHeaderContentHeight() : header.getHeaderOffset());
    }

    private void scrollHeaderTo(int target) {
        int height = header.getVisiableHeight();
        // Aborting first lets a new target replace any slide in progress, starting from the height
        // shown now.
        scroller.abortAnimation();
        if (height != target) {
            // The scroller's y value stands for the header height; going from 120 to 60 gives a dy
            // of -60 over 400 ms.
            scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame the header takes its current y as its height and
        // asks for another frame; once it finishes, nothing more is set.
        if (scroller.computeScrollOffset()) {
            header.setVisiableHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no recorded position, the first event seen gives a zero delta whatever its action.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only while the first row is showing and the header
                // is either already pulled past its offset, so upward moves shrink it, or the
                // finger moves down; a downward move of 18 px grows it by 10 px.
                if (refreshEnabled && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > header.getHeaderOffset() || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RATIO);
                }
                break;
            // UP, CANCEL and every other action end the pull and clear the recorded position.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A release past the full content height starts a refresh; any other release
                    // slides the header back to its offset, or to its refreshing height.
                    if (refreshEnabled && !refreshing
                            && header.getVisiableHeight() > header.getHeaderOffset() + getHeaderContentHeight()) {
                        startRefresh();
                    } else {
                        resetHeaderHeight();
                    }
                }
                break;
        }
        // Every event is still passed to ListView, so the list scrolls as usual under the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // onScrollStart fires only on the change from idle to moving, and only for listeners that
        // implement the extended interface.
        if (scrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE
                && scrollListener instanceof OnScrollListener) {
            ((OnScrollListener) scrollListener).onScrollStart(view);
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the footer loads more.
        if (autoLoadMore && scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
