/*
 * SmartTabLayout subclass that uses caller-supplied BaseTab views as its tabs and keeps their
 * selected state in step with the pager. setTabs must be called before the tab strip is built from
 * a ViewPager, because the tab provider it installs gives each tab its index and initial state.
 * Page changes then go through onPageSelected, which records the new index and flips the old and
 * new tabs.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class MFSmartTabLayout extends SmartTabLayout {

    /**
     * Both start at 0, so tab 0 is created selected and is treated as the previous selection.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;
    /**
     * Indexed by pager position; the provider and setTabRedPoint look tabs up here.
     */
    public ArrayList<BaseTab> tabs;

    public MFSmartTabLayout(Context context) {
        super(context);
    }

    public MFSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isCurrentTab(int index) {
        return index == getCurrentIndex();
    }

    public void setTabs(final ArrayList<BaseTab> tabs) {
        this.tabs = tabs;

        setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Returns the stored instance itself, so each position needs a distinct tab that
                // has no parent yet, because Android refuses to add a view that already has one.
                BaseTab tabItem = tabs.get(position);
                tabItem.setIndex(position);
                // Only the tab at currentIndex starts selected; every other tab gets its
                // unselected styling.
                tabItem.setTabSelect(isCurrentTab(position));
                return tabItem;
            }
        });

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateSelection(int newSelection) {
        // Example: moving from page 0 to 2 selects tab 2, unselects tab 0 and leaves lastIndex at
        // 2. Selecting the page that is already current does nothing.
        if (newSelection != lastIndex) {
            ((BaseTab) getTabAt(newSelection)).setTabSelect(true);
            ((BaseTab) getTabAt(lastIndex)).setTabSelect(false);
            // currentIndex already equals newSelection here, because onPageSelected sets it first.
            lastIndex = currentIndex;
        }
    }

    private void setCurrentIndex(int position) {
        this.currentIndex = position;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Looks up R.id.title, so the tab's layout must contain that id.
     */
    public void setTabTitle(String title, BaseTab tab) {
        tab.getTextView(R.id.title).setText(title);
    }

    public void setTabRedPoint(int position, boolean visible) {
        // Requires the tab's layout to contain a view with id notice.
        tabs.get(position).findViewById(R.id.notice).setVisibility(visible ? VISIBLE : GONE);
    }
}
