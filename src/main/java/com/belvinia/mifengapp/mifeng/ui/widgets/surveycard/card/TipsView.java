/*
 * Inflates a tip bar, shows the given message in its text view, and exposes the text view and its
 * close container.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class TipsView extends LinearLayout {
    public TextView messageView;
    public LinearLayout closeButton;

    public TipsView(Context context, String message) {
        super(context);
        initViews();
        messageView.setText(message);
    }

    private void initViews() {
        inflate(getContext(), R.layout.tips_view, this);
        messageView = (TextView) findViewById(R.id.text);
        closeButton = (LinearLayout) findViewById(R.id.close);
    }

    /**
     * Attaches the click listener to the close container found in initViews.
     */
    private void setOnCloseLinstenr(View.OnClickListener linstenr) {
        closeButton.setOnClickListener(linstenr);
    }
}
