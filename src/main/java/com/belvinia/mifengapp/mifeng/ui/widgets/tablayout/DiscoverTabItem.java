/*
 * Title tab with an optional icon that appears only when the tab is both enabled and selected; the
 * title colour also changes with selection. Construction inflates a layout, fixes the title at 13
 * sp and sets the text. Each selection hook refreshes the icon from the selected flag that
 * setTabSelect has already stored.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class DiscoverTabItem extends BaseTab {


    public String title;
    public int index;
    /**
     * When false, the icon stays hidden whatever the selection state.
     */
    public boolean enabled;

    public DiscoverTabItem(Context context, String title, boolean enabled) {
        super(context);
        this.title = title;
        this.enabled = enabled;
        getTabView();
        setupViews();
    }

    public View getTabView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_msg, this, true);
        // Set once here; the hooks change only the colour, so the size stays 13.
        getTextView(R.id.title).setTextSize(13);
        return view;
    }

    @Override
    protected void setupViews() {
        getTextView(R.id.title).setText(getTitle());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onTabSelected() {
        updateIcon();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.group_chat_info_bg));
    }

    @Override
    public void onTabUnselected() {
        updateIcon();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.edit_box_content_hint));
    }

    private void updateIcon() {
        // Reads selected, which BaseTab.setTabSelect assigns before it invokes the hooks, so the
        // icon follows the new state.
        boolean show = enabled && selected;
        AppUtils.setVisibleOrHidden(getImageView(R.id.image), show);
    }
}
