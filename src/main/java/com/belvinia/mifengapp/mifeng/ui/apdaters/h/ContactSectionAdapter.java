/*
 * Draws the rows of a pinned-header contact list with one name and phone number per contact;
 * PinnedContactAdapter handles the sections and headers.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.h;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;
import com.belvinia.mifengapp.mifeng.ui.apdaters.PinnedContactAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.NamePhoneHolder;

public class ContactSectionAdapter extends PinnedContactAdapter {

    public ContactSectionAdapter(Context context, ContactSectionMap sectionMap) {
        super(context, sectionMap);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        NamePhoneHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.anonymous_letter_receiver_item, parent, false);
            holder = new NamePhoneHolder(convertView);
            // The holder is kept under R.id.holder_tag, so recycled rows are rebound without being
            // inflated again.
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (NamePhoneHolder) convertView.getTag(R.id.holder_tag);
        }

        // The contact is fetched by section and position and set as the view's plain tag, so code
        // holding the row view can get back the contact it shows.
        Contact contact = getContact(section, position);
        holder.view.setTag(contact);
        holder.nameView.setText(contact.getDisplayName());
        holder.phoneView.setText(contact.getPhoneNumber());

        return convertView;

    }
}
