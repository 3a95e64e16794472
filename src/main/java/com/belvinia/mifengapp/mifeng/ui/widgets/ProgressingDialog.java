/*
 * A progress dialog with an optional message, taken from a string resource or given through
 * setMessage. The message is applied once, in onCreate, where the text view is made visible only
 * when a message is set.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

@Deprecated
public class ProgressingDialog extends Dialog {

    private TextView messageView;
    private String   message;

    public ProgressingDialog(Context context) {
        super(context, R.style.ProgressingDialog);
    }

    public ProgressingDialog(Context context, int msgId) {
        this(context);
        this.message = context.getString(msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressing_dialog);

        messageView = (TextView) findViewById(R.id.progressing_text);
        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Takes effect only when called before the dialog is first created, since only onCreate copies
     * the message into the view.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
