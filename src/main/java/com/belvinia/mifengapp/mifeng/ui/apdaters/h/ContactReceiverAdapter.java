/*
 * Renders each contact from ContactBaseAdapter as a name-and-phone row, inflating the row layout
 * once per view and reusing it through a NamePhoneHolder.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.h;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ContactBaseAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.NamePhoneHolder;

public class ContactReceiverAdapter extends ContactBaseAdapter {

    public ContactReceiverAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NamePhoneHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.anonymous_letter_receiver_item, parent, false);
            holder = new NamePhoneHolder(convertView);
            // The holder is stored under R.id.holder_tag, so a recycled row skips inflation and
            // view lookups.
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (NamePhoneHolder) convertView.getTag(R.id.holder_tag);
        }

        Contact contact = getContact(position);
        // The row view carries its Contact as its plain tag, so code holding the view can get back
        // the contact it shows.
        holder.view.setTag(contact);
        holder.nameView.setText(contact.getDisplayName());
        holder.phoneView.setText(contact.getPhoneNumber());

        return convertView;
    }
}
