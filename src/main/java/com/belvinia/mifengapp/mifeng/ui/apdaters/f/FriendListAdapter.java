/*
 * Draws each friend held by BaseFriendAdapter as a ShowFriendItemView and recycles the row views.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.ShowFriendItemView;

public class FriendListAdapter extends BaseFriendAdapter {

    public FriendListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowFriendItemView holder = null;
        if (convertView == null) {
            holder = new ShowFriendItemView(context);
            convertView = holder;
            // The row view is its own holder. Storing it under R.id.holder_tag lets a recycled
            // convertView be read back and rebound to the friend now at this position.
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (ShowFriendItemView) convertView.getTag(R.id.holder_tag);
        }
        holder.bindChatFriend(getFriend(position));
        return convertView;
    }
}
