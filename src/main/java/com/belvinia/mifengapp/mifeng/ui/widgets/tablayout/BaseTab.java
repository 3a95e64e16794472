/*
 * Base for custom tab views used by MFSmartTabLayout. Each subclass inflates its layout into the
 * public view field, then fetches child widgets through typed lookups. setTabSelect stores the
 * selection state before calling the selected or unselected hook, so hooks can read selected.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseTab extends RelativeLayout implements TabIndexable {

    /**
     * Root of the inflated layout; the lookups through findView only work after a subclass assigns
     * it.
     */
    public View view;
    public boolean selected;

    public BaseTab(Context context) {
        super(context);
    }

    public BaseTab getThisTabItem() {
        return this;
    }

    protected TextView getTextView(int id) {
        return (TextView) findView(id);
    }

    private <T> T findView(int id) {
        return (T) view.findViewById(id);
    }

    protected ImageView getImageView(int id) {
        return (ImageView) findView(id);
    }

    /**
     * Assigns the flag first, so hooks that read selected see the new value.
     */
    public void setTabSelect(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            onTabSelected();
        } else {
            onTabUnselected();
        }
    }

    protected abstract void onTabSelected();

    protected abstract void onTabUnselected();

    protected abstract void setupViews();

}
