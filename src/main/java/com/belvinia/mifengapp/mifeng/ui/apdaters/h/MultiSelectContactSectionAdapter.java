/*
 * Sectioned form of the multi-select contact list. Rows come from a ContactSectionMap through
 * PinnedContactAdapter, and the selection lives in a Set that the caller passes in and the adapter
 * keeps by reference. A tap toggles a contact and redraws the list before the optional outside
 * listener runs. selectAll and the count and set getters let the screen read or change the
 * selection.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.h;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;
import com.belvinia.mifengapp.mifeng.ui.apdaters.PinnedContactAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ContactViewHolder;

import java.util.List;
import java.util.Set;

public class MultiSelectContactSectionAdapter extends PinnedContactAdapter {

    /**
     * One listener serves every row and reads the row's contact from the R.id.contact_tag tag on
     * the clicked view.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact contact = (Contact) view.getTag(R.id.contact_tag);
            toggleContact(contact);
            if (onItemClickListener != null)
                onItemClickListener.onClick(view);
        }
    };

    private View.OnClickListener onItemClickListener;
    private Set<Contact> selectedContacts;

    public MultiSelectContactSectionAdapter(Context context, ContactSectionMap sectionMap,
                                            Set<Contact> selectedContacts) {
        super(context, sectionMap);
        this.selectedContacts = selectedContacts;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // Marks every contact as selected
    public void selectAll() {
        // Contacts that are already selected stay as they are, because the set ignores duplicates;
        // the list is redrawn once, after the loop.
        List<Contact> contacts = getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            selectedContacts.add(contacts.get(i));
        }
        notifyDataSetChanged();
    }

    public void toggleContact(Contact contact) {
        toggleSelection(contact);
        notifyDataSetChanged();
    }

    private void toggleSelection(Contact contact) {
        // Works as an add-or-remove toggle: add fails only when the contact is already selected,
        // and then the contact is removed.
        if (!selectedContacts.add(contact)) {
            selectedContacts.remove(contact);
        }
    }

    public int getSelectedCount() {
        return selectedContacts.size();
    }

    public Set<Contact> getSelectedContacts() {
        // Returns the set itself, so changes made to it change the adapter's selection.
        return selectedContacts;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_select_contact_list_item, parent,
                    false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);

            holder.getContainer().setOnClickListener(selectListener);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The last-row flag is judged within each section; in a section of 3 rows, only position 2
        // gets true.
        holder.bind(getContact(section, position), selectedContacts.contains(getContact(section,
                position)), position == (getCountForSection(section) - 1));

        return convertView;
    }
}
