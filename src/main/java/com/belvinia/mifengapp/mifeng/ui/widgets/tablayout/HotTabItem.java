/*
 * Pill-style title tab. Selection changes the text colour, fake bold and a rounded background
 * drawable, and shows an icon only when the tab is enabled and selected. Construction inflates the
 * hot-tab layout at 13 sp, but the first setTabSelect call replaces that with 12 dp in either
 * state.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class HotTabItem extends BaseTab {

    public String title;
    public int index;
    public boolean enabled;

    public HotTabItem(Context context, String title, boolean enabled) {
        super(context);
        this.title = title;
        this.enabled = enabled;
        getTabView();
        setupViews();
    }

    public View getTabView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.hot_tab_msg, this, true);
        // Only visible before the tab's first setTabSelect, since either selection hook resets the
        // size to 12 dp.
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
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.small_tab_item_select_color));
        // Fake bold thickens the drawn strokes on the paint instead of switching typeface.
        getTextView(R.id.title).getPaint().setFakeBoldText(true);
        // Both states use 12 dp.
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The unselected hook swaps this for the plain corner drawable, so the pill look follows
        // the state.
        getTextView(R.id.title).setBackgroundResource(R.drawable.bg_blue_small_select_tab_corner);
    }

    @Override
    public void onTabUnselected() {
        updateIcon();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.small_tab_item_unSelect_color));
        getTextView(R.id.title).getPaint().setFakeBoldText(false);
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        getTextView(R.id.title).setBackgroundResource(R.drawable.bg_blue_small_tab_corner);
    }

    private void updateIcon() {
        // Enabled alone does not show the icon; the tab must also be selected.
        boolean show = enabled && selected;
        AppUtils.setVisibleOrHidden(getImageView(R.id.image), show);
    }
}
