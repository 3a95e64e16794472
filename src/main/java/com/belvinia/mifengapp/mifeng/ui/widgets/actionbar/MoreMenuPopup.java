/*
 * Shows the overflow menu as a focusable white drop-down under an anchor view. The list is backed
 * by a MoreMenuAdapter. Clicks go to whatever MenuItemListener is handed on through
 * setItemClickListener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvinia.mifengapp.mifeng.ui.widgets.ActionBarController;

public class MoreMenuPopup {

    private MoreMenuAdapter adapter;
    private PopupWindow popupWindow;
    private ActionBarController.MenuItemListener itemClickListener;
    private int yOffset;

    public MoreMenuPopup(Context context) {
        adapter = new MoreMenuAdapter();
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // The width is 160dp converted to pixels. At density 2 that gives 320px. The height wraps
        // the list.
        popupWindow = new PopupWindow(listView, (int) (160 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setItemClickListener(ActionBarController.MenuItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        adapter.setItemClickListener(itemClickListener);
    }

    public void clearItems() {
        adapter.clearItems();
    }

    public void notifyItemsChanged() {
        // Call this after changing items from outside, so the list redraws.
        adapter.notifyDataSetChanged();
    }

    public void showBelow(View anchor) {
        // Drops the popup under the anchor, shifted up by yOffset pixels.
        popupWindow.showAsDropDown(anchor, 0, -yOffset);
    }

}
