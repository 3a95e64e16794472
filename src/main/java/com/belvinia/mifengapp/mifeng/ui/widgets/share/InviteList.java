/*
 * Vertical list that appends titled sections of invite menu items and reports taps to one
 * listener. Each item view carries its InviteMenuItem as its tag, and the list itself is the click
 * listener for every item. onClick therefore recovers the item from the tapped view and forwards
 * it when a listener is set.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.share.InviteMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class InviteList extends LinearLayout implements View.OnClickListener {
    private ItemClickListener listener;
    private LayoutInflater inflater;

    public InviteList(Context context) {
        this(context, null);
    }

    public InviteList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (listener != null) {
            listener.onItemClick((InviteMenuItem) v.getTag());
        }
    }

    /**
     * Can be called more than once; each call appends, so sections stack in call order. A null
     * title adds items only, and an empty list adds only the title.
     */
    public void addItems(String title, List<InviteMenuItem> menuItems) {
        // title view
        if (title != null) {
            LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.invite_friend_list_title, null);
            ((TextView) titleLayout.findViewById(R.id.title)).setText(title);
            addView(titleLayout);
        }

        // menu items
        int totalItems = menuItems.size();
        for (int i = 0; i < totalItems; i++) {
            // Inflating with this as parent but not attaching lets the item root's layout params
            // apply; addView attaches it below.
            RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.invite_friend_list_item, this, false);

            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            ImageView moreView = (ImageView) itemView.findViewById(R.id.img_more);
            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            View line1View = itemView.findViewById(R.id.line1);
            View line2View = itemView.findViewById(R.id.line2);

            InviteMenuItem menuItem = menuItems.get(i);

            icon.setImageResource(menuItem.iconResId());
            titleView.setText(menuItem.titleResId());

            // A subtitle resource of 0 means none, and such items show the more arrow; items with
            // a subtitle show it and hide the arrow.
            if (menuItem.subTitleResId() != 0) {
                TextView subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
                subTitleView.setText(menuItem.subTitleResId());
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
            }

            // Only the last item of this call swaps line1 for line2, so each section ends with a
            // different divider.
            if (i == (totalItems - 1)) {
                AppUtils.setVisibilityIfChanged(line1View, GONE);
                AppUtils.setVisibilityIfChanged(line2View, VISIBLE);
            } else {
                AppUtils.setVisibilityIfChanged(line1View, VISIBLE);
                AppUtils.setVisibilityIfChanged(line2View, GONE);
            }

            itemView.setTag(menuItem);
            itemView.setOnClickListener(this);
            addView(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(InviteMenuItem menuItem);
    }
}
