/*
 * Draws the rows of the sectioned friend list as ShowFriendItemView widgets and opens the friend's
 * info screen when a row is tapped.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;
import com.belvinia.mifengapp.mifeng.models.entities.friend.FriendSectionMap;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.ShowFriendItemView;

public class FriendSectionAdapter extends BaseFriendSectionAdapter {
    public FriendSectionAdapter(Context context, FriendSectionMap sectionMap) {
        super(context, sectionMap);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // A fresh view is built for every row instead of reusing convertView, so each view's click
        // listener holds the friend bound to it.
        View view = new ShowFriendItemView(context);
        // The friend is looked up through the section map, so section and position must lie within
        // the map's counts.
        final ChatFriend friend = getChild(section, position);
        ((ShowFriendItemView) view).bindChatFriend(friend);
        ((ShowFriendItemView) view).setBottomLineHide();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendInfoActivity.startByFriend(context, friend);
            }
        });
        return view;
    }
}
