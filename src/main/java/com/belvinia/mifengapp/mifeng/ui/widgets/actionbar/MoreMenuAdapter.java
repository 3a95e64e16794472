/*
 * Supplies the rows of the overflow menu list, one MimiMenuItem per row with its label. A row's
 * click listener is attached only when the row is inflated. That listener reads the item from the
 * view's tag, and getView resets the tag on every bind. A recycled row therefore reports the item
 * it currently shows.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.actionbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.ActionBarController;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuAdapter extends BaseAdapter {

    private List<MimiMenuItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ActionBarController.MenuItemListener itemClickListener;

    @Override
    public Object getItem(int position) {
        // Returns the MimiMenuItem for the row. An index outside the list throws from List.get.
        return getMenuItem(position);
    }

    public void setItemClickListener(ActionBarController.MenuItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MimiMenuItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across clearItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            if (inflater == null) {
                // The inflater is created lazily from the first parent's context and reused
                // afterwards.
                inflater = LayoutInflater.from(parent.getContext());
            }
            itemView = inflater.inflate(R.layout.action_bar_more_menu_item, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMenuItemClick((MimiMenuItem) v.getTag());
                    }
                }
            });
        } else {
            itemView = convertView;
        }
        MimiMenuItem item = getMenuItem(position);
        itemView.setTag(item);
        TextView tv = (TextView) itemView.findViewById(R.id.more_menu_item_title);
        tv.setText(item.getLabel());
        // The separator line is hidden only under the last row, so the list never ends with a
        // divider.
        AppUtils.setVisibilityIfChanged(itemView.findViewById(R.id.more_menu_item_line), position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return itemView;
    }
}
