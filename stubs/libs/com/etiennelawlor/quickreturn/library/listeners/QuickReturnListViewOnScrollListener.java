// Stand-in for QuickReturn (etiennelawlor; ProGuard name library.b.a_2 = listeners.
// QuickReturnListViewOnScrollListener): a list scroll listener that slides the header up as the list scrolls
// down, at most to the minimum translation, and back down as it scrolls up. Built with the nested Builder:
// header(View), minHeaderTranslation(int) (negative px), build(). registerExtraOnScrollListener(listener) adds a
// listener that also gets the scroll calls.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    public static class Builder {
        private final QuickReturnViewType type;
        private View header;
        private int minHeaderTranslation;

        public Builder(QuickReturnViewType type) {
            this.type = type;
        }

        public Builder header(View header) {
            this.header = header;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            this.minHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }

    private final QuickReturnViewType type;
    private final View header;
    private final int minHeaderTranslation;
    private final List<AbsListView.OnScrollListener> extraListeners = new ArrayList<AbsListView.OnScrollListener>();
    private int prevFirstVisibleItem = -1;
    private int prevTop;
    private int prevHeight;
    private float translation;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        type = builder.type;
        header = builder.header;
        minHeaderTranslation = builder.minHeaderTranslation;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = view.getChildAt(0);
        // Only the header is ever moved: FOOTER does nothing and BOTH acts like HEADER, because
        // this stub has no footer view, whereas the library also translates a footer for those
        // types.
        if (first == null || header == null || type == QuickReturnViewType.FOOTER) {
            return;
        }
        int top = first.getTop();
        int height = first.getHeight();
        if (prevFirstVisibleItem >= 0) {
            int dy;
            if (firstVisibleItem == prevFirstVisibleItem) {
                dy = prevTop - top;
            } else if (firstVisibleItem > prevFirstVisibleItem) {
                dy = prevTop + prevHeight - top;
            } else {
                dy = -(top + height - prevTop);
            }
            translation = Math.max(minHeaderTranslation, Math.min(0, translation - dy));
            header.setTranslationY(translation);
        }
        prevFirstVisibleItem = firstVisibleItem;
        prevTop = top;
        prevHeight = height;
    }
}
