/*
 * Holds one row's view with its name and phone text views, looked up once so callers can fill them
 * through the public fields.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class NamePhoneHolder {
    public View view;
    public TextView nameView;
    public TextView phoneView;

    public NamePhoneHolder(View view) {
        this.view = view;

        nameView = (TextView) view.findViewById(R.id.name);
        phoneView = (TextView) view.findViewById(R.id.pno);
    }

}
