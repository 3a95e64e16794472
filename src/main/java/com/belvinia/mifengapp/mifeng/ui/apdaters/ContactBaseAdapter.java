/*
 * Abstract BaseAdapter over a replaceable list of Contact objects, leaving getView to subclasses.
 * setContacts swaps in the caller's list and refreshes, getItem and getContact index into it, and
 * item ids are plain positions. The list must be non-null, since getCount reads its size directly.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.Contact;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactBaseAdapter extends BaseAdapter {
    protected LayoutInflater inflater;

    private List<Contact> contacts;

    @Override
    public Object getItem(int i) {
        return getContact(i);
    }

    public ContactBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        contacts = new ArrayList<Contact>();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }
}
