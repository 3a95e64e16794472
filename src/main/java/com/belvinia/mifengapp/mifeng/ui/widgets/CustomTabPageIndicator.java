/*
 * Extends the library TabPageIndicator so that each tab view is built by a caller-supplied
 * TabAdapter instead of as a default text tab. notifyDataSetChanged rebuilds the tabs from the
 * pager's adapter through addTab, and tabClickListener turns a tap on a tab into a page change
 * using the index stored in each CustomTabView.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.viewpagerindicator.IcsLinearLayout;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Description : 自定义Tab,可以设置自定义的样式
 */
public class CustomTabPageIndicator extends TabPageIndicator {
    /**
     * Must be set through setTabAdapter before notifyDataSetChanged runs, because addTab calls it
     * for every tab.
     */
    private TabAdapter tabAdapter;

    public CustomTabPageIndicator(Context context) {
        this(context, null);
    }

    public CustomTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds all tabs from the pager adapter, using EMPTY_TITLE in place of any null page title.
     * setTabAdapter must be called first, because addTab uses it.
     */
    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        // Keeps mSelectedTabIndex within the new tab count before it is applied by setCurrentItem.
        if (count > 0 && mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    /**
     * Each tab is focusable, shares the one click listener and starts selected only if its index
     * equals mSelectedTabIndex; the adapter's tabLayoutParams become its layout params.
     */
    private void addTab(int index, CharSequence text) {
        final CustomTabView tabView = tabAdapter.createTabView(index, text, mMaxTabWidth);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setSelected(mSelectedTabIndex == index);
        mTabLayout.addView(tabView, tabAdapter.tabLayoutParams);
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomTabView tabView = (CustomTabView) v;
            // oldSelected is read before setCurrentItem so a tap on the current tab can be told
            // apart from a page change.
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            mViewPager.setCurrentItem(newSelected);
            // Tapping the tab that is already current calls mTabReselectedListener.onTabReselected, if
            // mTabReselectedListener is set, instead of changing the page.
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public void setTabAdapter(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
    }

    /**
     * Returns the container that notifyDataSetChanged fills with CustomTabView children.
     */
    public IcsLinearLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * A tab that remembers its page index for the click listener and is styled through the
     * vpiTabPageIndicatorStyle attribute.
     */
    public static class CustomTabView extends FrameLayout {
        private int index;
        private int maxWidth;

        public CustomTabView(Context context, int index, int maxWidth) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
            this.index = index;
            this.maxWidth = maxWidth;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A second measure pass forces the width to maxWidth when the first pass exceeded it:
            // maxWidth 300 and a measured 420 give exactly 300, while a maxWidth of 0 or less sets
            // no limit.
            if (maxWidth > 0 && getMeasuredWidth() > maxWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Subclasses build one CustomTabView per page; maxTabWidth is the indicator's current width
     * limit, for the CustomTabView constructor.
     */
    public static abstract class TabAdapter {
        protected Context context;
        private LinearLayout.LayoutParams tabLayoutParams;

        protected abstract CustomTabView createTabView(final int index, final CharSequence text, int maxTabWidth);
    }
}
