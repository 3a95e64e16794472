package com.belvinia.mifengapp.mifeng.ui.widgets.actionbar;

import android.view.View;
import android.widget.PopupWindow;

import com.belvinia.mifengapp.mifeng.ui.widgets.ActionBarController;

public class MoreMenuPopup {

    private MoreMenuAdapter adapter;
    private PopupWindow popupWindow;
    private ActionBarController.MenuItemListener itemClickListener;
    private int yOffset;


    public void setItemClickListener(ActionBarController.MenuItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearItems() {
        adapter.clearItems();
    }

    public void notifyItemsChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The negative offset lifts the popup by yOffset pixels, so it overlaps the bottom of anchor
     * by that amount.
     */
    public void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor, 0, -yOffset);
    }

}
