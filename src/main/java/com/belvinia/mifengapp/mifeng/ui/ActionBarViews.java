/*
 * Looks up the action bar's child views once from a given bar view and hands them out through
 * getters, so callers share the same view references instead of repeating findViewById; the class
 * holds no state beyond these references.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;

public class ActionBarViews {

    private ImageView homeIcon;
    private TextView title;
    private View titleBlock;
    private TextView subtitle;
    private MimiSearchView searchView;
    private LinearLayout tabLayout;
    private MFSmartTabLayout smartTabLayout;
    private LinearLayout actions;
    private RelativeLayout iconLayout;
    private ImageView icon;
    private ImageView triangle;
    private View bar;

    /**
     * Each lookup uses the id shown. findViewById returns null when the id is absent from the
     * bar's hierarchy, and the matching getter then returns null. A view of another type under
     * that id makes the cast throw ClassCastException here.
     */
    public ActionBarViews(View parent) {
        bar = parent;
        homeIcon = (ImageView) parent.findViewById(R.id.action_bar_home);
        searchView = (MimiSearchView) parent.findViewById(R.id.action_bar_search_view);
        this.icon = (ImageView) parent.findViewById(R.id.icon);
        triangle = (ImageView) parent.findViewById(R.id.triangle);
        title = (TextView) parent.findViewById(R.id.action_bar_title);
        subtitle = (TextView) parent.findViewById(R.id.action_bar_subtitle);
        titleBlock = parent.findViewById(R.id.action_bar_title_block);
        tabLayout = (LinearLayout) parent.findViewById(R.id.action_bar_tab_layout);
        smartTabLayout = (MFSmartTabLayout) parent.findViewById(R.id.smart_tab_layout);
        actions = (LinearLayout) parent.findViewById(R.id.action_bar_actions);
        iconLayout = (RelativeLayout) parent.findViewById(R.id.iconLayout);
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    public MFSmartTabLayout getSmartTabLayout() {
        return smartTabLayout;
    }

    /**
     * Returns the view under action_bar_home. Getter names differ from the ids in three places;
     * the other two are icon, returned by getAvatarView, and triangle, returned by getArrowView.
     */
    public ImageView getBackView() {
        return homeIcon;
    }

    public TextView getTitleView() {
        return title;
    }

    public View getTitleBlock() {
        return titleBlock;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public MimiSearchView getSearchView() {
        return searchView;
    }

    public LinearLayout getActions() {
        return actions;
    }

    public ImageView getAvatarView() {
        return icon;
    }

    public ImageView getArrowView() {
        return triangle;
    }

    public View getIconLayout() {
        return iconLayout;
    }

    /**
     * Returns the parent passed to the constructor, not a looked-up child.
     */
    public View getBarView() {
        return bar;
    }
}
