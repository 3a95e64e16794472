/*
 * Base adapter for a pinned-header friend list whose sections, headers and rows all come from a
 * FriendSectionMap. Subclasses draw the rows, and this class answers counts, items and header
 * views by asking the map. Replacing the map therefore changes everything the list shows.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.f;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;
import com.belvinia.mifengapp.mifeng.models.entities.friend.FriendSectionMap;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public abstract class BaseFriendSectionAdapter extends SectionedBaseAdapter {

    protected Context context;
    private FriendSectionMap sectionMap;
    protected LayoutInflater inflater;

    @Override
    public Object getItem(int section, int position) {
        return getChild(section, position);
    }

    public BaseFriendSectionAdapter(Context context, FriendSectionMap sectionMap) {
        this.context = context;
        this.sectionMap = sectionMap;
        inflater = LayoutInflater.from(context);
    }

    public ChatFriend getChild(int section, int position) {
        // Rows are read from the map's section data and cast, so that data must hold ChatFriend
        // objects.
        return (ChatFriend) sectionMap.getData(section).get(position);
    }

    /**
     * This only swaps the map; the list does not redraw until notifyDataSetChanged is called.
     */
    public void setSectionMap(FriendSectionMap sectionMap) {
        this.sectionMap = sectionMap;
    }

    public List<ChatFriend> getFriends() {
        return sectionMap.getContacts();
    }

    public int getSectionForHeaderIndex(int headerIndex) {
        return sectionMap.getSectionForHeaderIndexer(headerIndex);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sectionMap.count();
    }

    @Override
    public int getCountForSection(int section) {
        return sectionMap.count(section);
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        if (view == null) {
            // The header layout's root must be a TextView, as the cast below assumes; a recycled
            // header is reused and only its text is reset.
            view = inflater.inflate(R.layout.pinned_header_friend_list_view_section_header_item, parent, false);
        }
        ((TextView) view).setText(sectionMap.getHeader(section));
        return view;
    }
}
