/*
 * Looks up a contact row's views once and refills them on each bind, so a recycled row can show
 * another contact.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class ContactViewHolder {
    private View container;
    private CheckBox selection;
    private TextView nameView;
    private TextView phoneView;
    private View bottomLine;

    public ContactViewHolder(View view) {
        container = view.findViewById(R.id.container);
        selection = (CheckBox) view.findViewById(R.id.selection);
        nameView = (TextView) view.findViewById(R.id.name);
        phoneView = (TextView) view.findViewById(R.id.phone);
        bottomLine = view.findViewById(R.id.bottom_line);
    }

    public void bind(Contact contact, boolean isChecked, boolean isLast) {
        // Tagging the container lets a listener on it, reached through getContainer, recover the
        // bound contact.
        container.setTag(R.id.contact_tag, contact);
        selection.setChecked(isChecked);

        nameView.setText(contact.getDisplayName());
        phoneView.setText(contact.getPhoneNumber());

        // The last row hides its divider; every other row shows it.
        AppUtils.setVisibilityIfChanged(bottomLine, isLast ? View.GONE : View.VISIBLE);
    }

    public View getContainer() {
        return container;
    }
}
