package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.GroupChatItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of group chats with an optional header and footer, built in two steps.
 * setContentView creates the item views, and getView adds header, items and footer as children.
 */
public class GroupChatListCustomListView extends LinearLayout {
    private List<GroupChat> contentList;
    private List<View> itemViews;

    private int maxItems;
    private boolean highlighted;

    private View headerView;
    private View footerView;
    private ItemListener listener;


    public GroupChatListCustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupChatListCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<View>();
    }

    public void setOnItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setContentView(List<GroupChat> groupChats) {
        this.contentList = groupChats;
        // A null or empty list keeps the item views already built. Only a non-empty list clears
        // and rebuilds them.
        if (groupChats != null && !groupChats.isEmpty()) {
            if (itemViews != null) {
                itemViews.clear();
            }
            // The number of items is capped at maxItems. While maxItems is 0, its default, all
            // items are built.
            int size = maxItems > 0 ? Math.min(maxItems, groupChats.size()) : groupChats.size();
            for (int i = 0; i < size; i++) {
                GroupChatItemView itemView = new GroupChatItemView(getContext(), highlighted);
                itemView.bindGroupChat(groupChats.get(i));
                // Only the item that is last in the whole list gets the bottom line. Example: 5
                // chats with maxItems 3 gives no item a bottom line.
                if (i + 1 >= groupChats.size()) {
                    itemView.showBottomLine();
                }
                itemViews.add(itemView.getItemView());
            }
        }
    }

    /**
     * Adds header, items and footer in that order and returns this layout. Existing children are
     * not removed first, so each call adds the views again.
     */
    public View getView() {
        if (headerView != null) {
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHeaderClick(view);
                    }
                }
            });
            addView(headerView);
        }

        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                final View itemView = itemViews.get(i);
                // The position counts item views only; the header is not included.
                final int position = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The listener is read when the click happens, so setting it after
                            // getView still takes effect.
                            listener.onItemClick(itemView, position);
                        }
                    }
                });
                addView(itemView);
            }
        }

        if (footerView != null) {
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFooterClick(view);
                    }
                }
            });
            addView(footerView);
        }

        return this;
    }


    // interface

    public interface ItemListener {
        void onHeaderClick(View v);

        void onItemClick(View v, int position);

        void onFooterClick(View v);
    }
}
