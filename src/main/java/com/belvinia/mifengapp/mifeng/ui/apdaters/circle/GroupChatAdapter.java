/*
 * Backs a list of group chats in which each row is a GroupChatItemView bound to one GroupChat.
 * When the list is not empty and the host is a GroupChatSquareActivity, the first row also hands
 * its joined-mark view and create-group layout to that activity. Tapping the joined mark of a chat
 * whose status is not JOINED passes the chat to the host activity, if that activity implements
 * GroupChatCallback.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.GroupChatCallback;
import com.belvinia.mifengapp.mifeng.ui.GroupChatItemView;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {

    private Context context;
    private List<GroupChat> groupChats;

    public GroupChatAdapter(Context context, DisplayMetrics dm) {
        this.context = context;
        this.groupChats = new ArrayList<GroupChat>();
    }

    /**
     * The list is kept by reference and may be null, in which case getCount returns 0 and getItem
     * returns null.
     */
    public void setGroupChats(List<GroupChat> groupChats) {
        this.groupChats = groupChats;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupChats != null ? groupChats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groupChats != null ? groupChats.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupChatItemView itemView;
        if (convertView == null) {
            itemView = new GroupChatItemView(context, false);
            convertView = itemView.getItemView();
        } else {
            // A recycled row must carry its GroupChatItemView as the view's tag; any other tag
            // makes this cast fail.
            itemView = (GroupChatItemView) convertView.getTag();
        }
        // Runs on every bind of position 0, so the activity gets the current row's views again
        // after scrolling or a refresh; an empty or null list skips it.
        if ((context instanceof GroupChatSquareActivity) && (position == 0) &&
                (groupChats != null) && (groupChats.size() > 0)) {
            GroupChatSquareActivity act = (GroupChatSquareActivity) context;
            act.bindTitleView(itemView.getJoinedMarkView(), itemView.getCreateGroupLayout());
        }
        final GroupChat groupChat = (GroupChat) getItem(position);
        itemView.bindGroupChat(groupChat);
        // The listener is replaced on each bind so that it refers to the chat now in this row, not
        // the one it showed before recycling.
        itemView.getJoinedMarkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(groupChat.getStatus() !=GroupMemberStatus.JOINED){
                    // Assumes the adapter's context is an Activity; any other Context makes this
                    // cast throw when the mark is tapped.
                    Activity activity = (Activity) context;
                    if (activity instanceof GroupChatCallback) {
                        GroupChatCallback callback = (GroupChatCallback) activity;
                        callback.onGroupChatSelected(groupChat);
                    }
                }
            }
        });
        return convertView;
    }
}
