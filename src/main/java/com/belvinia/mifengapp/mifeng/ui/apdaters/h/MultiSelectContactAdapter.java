/*
 * Lists contacts with a selection mark on each row, backed by a Set of selected contacts that is
 * shared with the caller. Tapping a row's container toggles that contact in the set and then
 * forwards the click to an optional outside listener. Each bind reads the set to show the mark.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.h;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ContactBaseAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ContactViewHolder;

import java.util.Set;

public class MultiSelectContactAdapter extends ContactBaseAdapter {

    /**
     * One listener serves every row and finds the row's contact from the R.id.contact_tag tag on
     * the clicked view.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact contact = (Contact) view.getTag(R.id.contact_tag);
            // add returns false when the contact is already in the set, so a second tap removes
            // it.
            if (!selectedContacts.add(contact) ) {
                selectedContacts.remove(contact);
            }
            if (onItemClickListener != null)
                onItemClickListener.onClick(view);
        }
    };

    private View.OnClickListener onItemClickListener;
    private Set<Contact> selectedContacts;

    public MultiSelectContactAdapter(Context context, Set<Contact> selectedContacts) {
        super(context);
        this.selectedContacts = selectedContacts;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_select_contact_list_item, parent, false);
            holder = new ContactViewHolder(convertView);
            // The listener is attached only when the row is first inflated; recycled rows keep it.
            holder.getContainer().setOnClickListener(selectListener);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The last-row flag is true only for the final row; for example, with 5 contacts it is set
        // at position 4.
        holder.bind(getContact(position), selectedContacts.contains(getContact(position)), (position == getCount() - 1));

        return convertView;
    }
}
