package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ListItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

/**
 * Menu of ListItem rows in groups. Each row is a discover_list_item carrying the item's view id,
 * icon, title and badge; groups are set apart by a gap, and a tap reports the row's ListItem.
 */
public class QualetoItemList extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    private OnItemClickListener itemClickListener;

    public QualetoItemList(Context context) {
        this(context, null);
    }

    public QualetoItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Appends one group. lastLineVisible keeps the divider under the group's last row.
     */
    public void addItems(List<ListItem> items, boolean lastLineVisible) {
        View gap = new View(getContext());
        addView(gap, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 10.0F)));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            DiscoverItemView itemView = (DiscoverItemView) inflater.inflate(R.layout.discover_list_item, this, false);
            itemView.setId(item.getId());
            itemView.setCompoundDrawables(getResources(), item.getIconId());
            itemView.setText(item.getTitleId());
            itemView.updateBadge(item);
            if (i == items.size() - 1 && !lastLineVisible) {
                itemView.setLineVisibility(GONE);
            }
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick((ListItem) v.getTag());
        }
    }
}
