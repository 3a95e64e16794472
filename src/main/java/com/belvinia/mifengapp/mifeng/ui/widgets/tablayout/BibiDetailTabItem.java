/*
 * Tab showing one title whose colour switches between two resource colours on selection. It also
 * carries a type string the caller can read back. The constructor stores the fields, inflates the
 * layout, then fills in the title; setupViews depends on that order because it reads through the
 * view that getTabView assigns.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class BibiDetailTabItem extends BaseTab {

    private String title;
    private int index;
    private String type;

    public BibiDetailTabItem(Context context, String customTitle, String customType) {
        super(context);
        this.title = customTitle;
        this.type = customType;
        // Must run before setupViews, which looks up the title inside the inflated view.
        getTabView();
        setupViews();
    }

    @Override
    protected void onTabSelected() {

        getTextView(R.id.tabBiBiTitle).setTextColor(getResources().getColor(R.color.textColorBlack));

    }

    @Override
    protected void onTabUnselected() {
        getTextView(R.id.tabBiBiTitle).setTextColor(getResources().getColor(R.color.textColorSecond));

    }

    @Override
    protected void setupViews() {
        getTextView(R.id.tabBiBiTitle).setText(getTitle());
    }

    public View getTabView() {
        // With attachToRoot true, inflate returns the root passed in, so view ends up being this
        // tab itself.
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

    /**
     * Shows or hides the underline image; takes a View visibility constant such as VISIBLE or
     * GONE.
     */
    public void setLineVisivility(int visivility) {
        getImageView(R.id.tabLine).setVisibility(visivility);
    }

    public String getType() {
        return type;
    }

}
