/*
 * Base list adapter that holds ChatFriend rows and leaves building the row views to subclasses;
 * setFriends swaps the list and refreshes the attached view.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.f;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseFriendAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<ChatFriend> friends;

    public BaseFriendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        friends = new ArrayList();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public ChatFriend getFriend(int position) {
        return friends.get(position);
    }

    public void setFriends(List<ChatFriend> newFriends) {
        // The list is kept by reference, not copied, so later edits by the caller show on the next
        // refresh; a null list would make getCount fail.
        friends = newFriends;
        notifyDataSetChanged();
    }
}
