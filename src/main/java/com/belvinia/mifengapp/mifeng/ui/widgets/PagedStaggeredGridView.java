/*
 * StaggeredGridView that loads further pages. When load-more is enabled, scrolling to the last
 * item or tapping the footer calls loadMore. The loading flag lets only one onLoadMore run until
 * finishLoadMore clears it. The footer shows the loading or normal state, and it is collapsed
 * while load-more is off.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

public class PagedStaggeredGridView extends StaggeredGridView {

  private PagedStaggeredGridViewFooter footer;
  private boolean footerAdded;
  private boolean loading;
  private boolean loadMoreEnabled;
  private OnLoadMoreListener loadMoreListener;

  public PagedStaggeredGridView(Context context) {
    this(context, null, 0);
  }

  public PagedStaggeredGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagedStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    footer = new PagedStaggeredGridViewFooter(context, attrs);

    setOnScrollListener(new OnScrollListener() {


      @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        if (loadMoreEnabled) {
          // The footer is counted in totalItemCount, so this fires when the footer, the last item,
          // becomes visible.
          if (getLastVisiblePosition() == totalItemCount - 1) {
            loadMore();
          }
        }
      }
    });
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // The footer is added once, before the first adapter is set; it starts collapsed until
    // setLoadMoreEnabled(true).
    if (!footerAdded) {
      footerAdded = true;
      addFooterView(footer);
      footer.collapse();
    }
    super.setAdapter(adapter);
  }

  private void loadMore() {
    // The loading flag makes repeated scroll callbacks call onLoadMore only once until
    // finishLoadMore is called.
    if (loadMoreListener != null && !loading) {
      loading = true;
      footer.setState(PagedStaggeredGridViewFooter.STATE_LOADING);
      loadMoreListener.onLoadMore();
    }
  }

  public void setLoadMoreEnabled(boolean enable) {
    // Repeat calls with the same value do nothing, so the footer click listener is not replaced
    // needlessly.
    if (loadMoreEnabled != enable) {
      loadMoreEnabled = enable;
      if (!loadMoreEnabled) {
        footer.collapse();
        footer.setOnClickListener(null);
      } else {
        footer.expand();
        footer.setState(PagedStaggeredGridViewFooter.STATE_NORMAL);
        footer.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            loadMore();
          }
        });
      }
    }
  }

  public void finishLoadMore() {
    if (loading) {
      loading = false;
      footer.setState(PagedStaggeredGridViewFooter.STATE_NORMAL);
    }
  }

  /**
   * Ends a refresh of the whole grid: a load-more cut short by it is ended too, so the next
   * scroll to the end can load again.
   */
  public void finishRefresh() {
    finishLoadMore();
  }

  public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }

  public interface OnLoadMoreListener {
    public void onLoadMore();
  }
}
