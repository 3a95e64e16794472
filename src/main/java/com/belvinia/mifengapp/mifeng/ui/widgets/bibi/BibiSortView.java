/*
 * Builds a horizontal row of sort tabs: three filter tabs (all, red, blue) from setSortTabs or two
 * time tabs (new, hot) from setTimeSortTabs. Each build removes all children first. The
 * constructors start with the filter set and no chosen sort. Both sets share one selectedTab
 * field: a build marks the matching tab, and each tab's click handler moves the selection to
 * itself and reports it to the listener. setTabVisible affects only filter tabs created by later
 * setSortTabs calls.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiSort;
import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiStatusEntity;
import com.belvinia.mifengapp.mifeng.ui.widgets.swipecardsview.DebugLog;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BibiDetailTabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序tab
 */

public class BibiSortView extends LinearLayout {

    /**
     * Set during each build and on each click; because the constructors build with a null sort, it
     * points at the "all" tab right after construction.
     */
    private BibiDetailTabItem selectedTab;

    public BibiSortView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setSortTabs(null);
    }

    public BibiSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setSortTabs(null);
    }

    public BibiSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        setSortTabs(null);
    }

    private int spanCount = 2;
    private int maxTabs = 3;

    /**
     * Callback registered here when tab is selected
     */
    private OnTabSelectListener listener;

    /**
     * Read by setSortTabs while it creates tabs, so changing it does not touch tabs already on
     * screen.
     */
    private boolean tabVisible = true;

    public BibiSortView setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        return this;
    }

    //全部

    public void setSortTabs(BibiSort sort) {
        // Every call replaces all children, so any time tabs shown before are dropped.
        this.removeAllViews();
        List<BibiDetailTabItem> tabList = new ArrayList<BibiDetailTabItem>();
        List<BibiStatusEntity> list = new ArrayList<>();
        BibiStatusEntity statusEntity = new BibiStatusEntity(BibiSort.BIBI_ALL.getTitle(),
                BibiSort.BIBI_ALL.getType());
        list.add(statusEntity);
        statusEntity = new BibiStatusEntity(BibiSort.BIBI_RED.getTitle(),
                BibiSort.BIBI_RED.getType());
        list.add(statusEntity);
        statusEntity = new BibiStatusEntity(BibiSort.BIBI_BULE.getTitle(),
                BibiSort.BIBI_BULE.getType());
        list.add(statusEntity);
        for (int i = 0; i < list.size(); i++) {
            final BibiDetailTabItem tab = new BibiDetailTabItem(getContext(), list.get(i).getTitle(),
                    list.get(i).getType());
            // With a null sort the first tab is chosen; otherwise the tab whose type equals the
            // sort's type is chosen. If none match, no tab is marked and selectedTab keeps its
            // earlier value.
            if (sort == null && i == 0 || sort != null && list.get(i).getType().equals(sort.getType())) {
                tab.setTabSelect(true);
                selectedTab = tab;
            } else {
                tab.setTabSelect(false);
            }
            // Only the last tab hides its line: the blue tab here and the hot tab in the time set.
            if (i == list.size() - 1) {
                tab.setLineVisivility(View.GONE);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection moves to the clicked tab even if it was already selected, and the
                    // listener is still called in that case.
                    if (selectedTab == null) {
                        selectedTab = tab;
                        selectedTab.setTabSelect(true);
                    } else {
                        selectedTab.setTabSelect(false);
                        tab.setTabSelect(true);
                        selectedTab = tab;
                    }
                    if (listener != null) {
                        listener.onTabSelect(selectedTab);
                    }
                }
            });
            // Filter tabs get index 0 here; time tabs get 1 in setTimeSortTabs.
            tab.setIndex(0);
            DebugLog.log("addHotView========" + tabVisible);
            // Only this method applies tabVisible; the time tabs are always shown.
            if (isTabVisible()) {
                tab.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
            }
            tabList.add(tab);
            this.addView(tab);
        }
    }


    //时间

    public void setTimeSortTabs(BibiSort sort) {
        // Replaces the filter tabs with two time tabs; a null sort selects the first one (new).
        this.removeAllViews();
        List<BibiDetailTabItem> tabList = new ArrayList<BibiDetailTabItem>();
        List<BibiStatusEntity> list = new ArrayList<>();
        BibiStatusEntity statusEntity = new BibiStatusEntity(BibiSort.BIBI_NEW.getTitle(),
                BibiSort.BIBI_NEW.getType());
        list.add(statusEntity);
        statusEntity = new BibiStatusEntity(BibiSort.BIBI_HOT.getTitle(),
                BibiSort.BIBI_HOT.getType());
        list.add(statusEntity);
        for (int i = 0; i < list.size(); i++) {
            final BibiDetailTabItem tab = new BibiDetailTabItem(getContext(), list.get(i).getTitle(),
                    list.get(i).getType());
            // Same selection rule as in setSortTabs: a null sort picks the first tab, otherwise
            // the one with an equal type.
            if (sort == null && i == 0 || sort != null && list.get(i).getType().equals(sort.getType())) {
                selectedTab = tab;
                tab.setTabSelect(true);
            } else {
                tab.setTabSelect(false);
            }
            if (i == list.size() - 1) {
                tab.setLineVisivility(View.GONE);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedTab == null) {
                        selectedTab = tab;
                        selectedTab.setTabSelect(true);
                    } else {
                        selectedTab.setTabSelect(false);
                        tab.setTabSelect(true);
                        selectedTab = tab;
                    }
                    if (listener != null) {
                        listener.onTabSelect(selectedTab);
                    }
                }
            });
            tab.setIndex(1);
            tabList.add(tab);
            this.addView(tab);
        }
    }


    /**
     * Called after every tab click with the tab that is now selected.
     */
    public interface OnTabSelectListener {
        void onTabSelect(BibiDetailTabItem tab);
    }

    public BibiDetailTabItem getLastTabItem() {
        return selectedTab;
    }

    public boolean isTabVisible() {
        return tabVisible;
    }

    /**
     * Returns this for chaining; call it before setSortTabs for it to take effect.
     */
    public BibiSortView setTabVisible(boolean tabVisible) {
        this.tabVisible = tabVisible;
        return this;
    }
}
