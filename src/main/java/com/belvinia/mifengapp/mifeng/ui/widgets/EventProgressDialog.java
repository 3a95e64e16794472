/*
 * A progress dialog that closes itself when a DismissProgressEvent is posted on the event bus. It
 * registers for the event in show and unregisters in dismiss, so it only receives the event while
 * shown. An optional message from a string resource is placed in the layout's text view, which is
 * made visible only when a message was given.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.DismissProgressEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;

public class EventProgressDialog extends Dialog implements EventHandler<DismissProgressEvent> {

    private TextView messageView;
    private String   message;
    protected EventBus eventBus;

    public EventProgressDialog(Context context, EventBus eventBus) {
        super(context, R.style.ProgressingDialog);
        this.eventBus = eventBus;
    }

    public EventProgressDialog(Context context, int msgId, EventBus eventBus) {
        this(context, eventBus);
        // The message is resolved now and applied in onCreate when the dialog is first built.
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

    @Override
    public void show() {
        super.show();
        // Registering after super.show ties the subscription to the dialog being on screen.
        eventBus.register(DismissProgressEvent.class, this);
    }

    @Override
    public void onEvent(DismissProgressEvent event) {
        // The isShowing check means an event that arrives after the dialog is already closed does
        // nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters on every dismiss, whether it came from the event or from elsewhere.
        eventBus.unregister(DismissProgressEvent.class, this);
    }
}
