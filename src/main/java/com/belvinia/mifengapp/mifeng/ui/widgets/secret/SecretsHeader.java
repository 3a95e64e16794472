/*
 * Header for a secret list: it inflates its own layout into this LinearLayout and looks up the
 * groups text view, and it adds nothing beyond the standard constructors.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class SecretsHeader extends LinearLayout {

    private TextView groupsView;

    public SecretsHeader(Context context) {
        this(context, null);
    }

    public SecretsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecretsHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.secrets_header, this);
        groupsView = (TextView) findViewById(R.id.groups);
    }

}
