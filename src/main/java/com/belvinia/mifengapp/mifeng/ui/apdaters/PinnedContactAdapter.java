/*
 * Sectioned adapter for a pinned-header contact list, taking sections, counts, headers and rows
 * from a ContactSectionMap. Subclasses still supply the row views. addRecentContact and
 * addRecentContacts refresh the list. setSectionMap only swaps the map, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;

import java.util.List;

public abstract class PinnedContactAdapter extends za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter {
    protected LayoutInflater inflater;

    private ContactSectionMap sectionMap;

    @Override
    public Object getItem(int section, int row) {
        return this.getContact(section, row);
    }

    public PinnedContactAdapter(Context context, ContactSectionMap sectionMap) {
        this.sectionMap = sectionMap;
        this.inflater = LayoutInflater.from(context);
    }

    public Contact getContact(int section, int row) {
        // The row data comes back untyped and is cast to Contact, so every row of every section
        // must hold a Contact.
        return (Contact) this.sectionMap.getData(section).get(row);
    }

    public void setSectionMap(ContactSectionMap sectionMap) {
        this.sectionMap = sectionMap;
    }

    public List<Contact> getContacts() {
        return this.sectionMap.getContacts();
    }

    public List<Contact> getRecentContacts() {
        return this.sectionMap.getRecentContacts();
    }

    public void addRecentContacts(List<Contact> contacts) {
        // All contacts are added before one notifyDataSetChanged, so the list redraws once for the
        // whole batch.
        for (Contact contact : contacts) {
            this.sectionMap.addRecentContact(contact);
        }
        this.notifyDataSetChanged();
    }

    public void addRecentContact(Contact contact) {
        this.sectionMap.addRecentContact(contact);
        this.notifyDataSetChanged();
    }

    public int getSectionForPosition(int position) {
        // Delegates to the map's header indexer, which maps a position to the section holding it.
        return this.sectionMap.getSectionForHeaderIndexer(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public int getSectionCount() {
        return this.sectionMap.count();
    }

    @Override
    public int getCountForSection(int i) {
        return this.sectionMap.count(i);
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A reused header view skips inflation; the layout root must be a TextView, because
            // the header text is set through a cast.
            view = this.inflater.inflate(R.layout.pinned_header_list_view_section_header_item, viewGroup, false);
        }
        ((TextView) view).setText(this.sectionMap.getHeader(section));
        return view;
    }
}
