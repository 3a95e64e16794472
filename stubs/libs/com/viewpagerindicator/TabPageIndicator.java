// Stand-in for ViewPagerIndicator 2.4.1 (com.viewpagerindicator), as the app changed it: TabPageIndicator, a row of page-title tabs. The fields keep the app's names:
// a = title used for a page without one, b = the tab row, c = the pager, d = the largest tab width, e = the
// selected tab, f = told when the current tab is tapped again. a() rebuilds the tabs (notifyDataSetChanged).
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Told when the tab of the current page is tapped. */
    public interface OnTabReselectedListener {
        void a(int position);
    }

    protected static final CharSequence a = "";

    protected final IcsLinearLayout b;
    protected ViewPager c;
    protected int d;
    protected int e;
    protected OnTabReselectedListener f;
    private ViewPager.OnPageChangeListener listener;

    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            int oldSelected = c.getCurrentItem();
            int newSelected = b.indexOfChild(view);
            c.setCurrentItem(newSelected);
            if (oldSelected == newSelected && f != null) {
                f.a(newSelected);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        b = new IcsLinearLayout(context, 0);
        addView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        f = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        int childCount = b.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            d = childCount > 2 ? (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f)
                    : MeasureSpec.getSize(widthMeasureSpec) / 2;
        } else {
            d = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPager(ViewPager view) {
        if (c == view) {
            return;
        }
        if (c != null) {
            c.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        c = view;
        view.addOnPageChangeListener(this);
        a();
    }

    /** notifyDataSetChanged: one title tab per page. */
    public void a() {
        b.removeAllViews();
        PagerAdapter adapter = c.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = a;
            }
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(title);
            tab.setFocusable(true);
            tab.setOnClickListener(tabClickListener);
            b.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (e > count) {
            e = count - 1;
        }
        setCurrentItem(e);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (c == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        e = item;
        c.setCurrentItem(item);
        int tabCount = b.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = b.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
