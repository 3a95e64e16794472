/*
 * Title tab that uses the same layout as the detail tab and marks selection by text size alone: 22
 * when selected, 15 otherwise. Construction inflates the layout and then sets the title, in that
 * order, because lookups need the inflated view.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class BibiSortTabItem extends BaseTab {

    private String title;

    private int index;

    public BibiSortTabItem(Context context, String tabTitle) {
        super(context);
        this.title = tabTitle;
        getTabView();
        setupViews();
    }

    @Override
    protected void onTabSelected() {
        // The one-argument setTextSize reads the number as scaled pixels (sp).
        setTextSize(22);
    }

    @Override
    protected void onTabUnselected() {
        setTextSize(15);
    }

    @Override
    protected void setupViews() {
        getTextView(R.id.tabBiBiTitle).setText(getTitle());
    }

    public View getTabView() {

        view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_bibi_deteail, this, true);

        return view;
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

    public void setLineVisivility(int visivility) {
        getImageView(R.id.tabLine).setVisibility(visivility);
    }

    /**
     * Replaces the size the selection hooks applied, until the next setTabSelect call sets it
     * again.
     */
    public void setTextSize(float size) {
        getTextView(R.id.tabBiBiTitle).setTextSize(size);
    }


}
