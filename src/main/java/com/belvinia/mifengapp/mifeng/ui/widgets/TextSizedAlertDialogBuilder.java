/*
 * Alert dialog builder that, on show, lets a DismissDialogEvent on the given event bus close the
 * dialog, and enlarges the button text and message padding. The bus subscription lasts from the
 * dialog's show to its dismiss, and dialogs close on a touch outside.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.ui.DismissDialogEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class TextSizedAlertDialogBuilder extends AlertDialog.Builder implements EventHandler<DismissDialogEvent> {

    protected Context context;
    private DisplayMetrics displayMetrics;
    private AlertDialog dialog;
    private EventBus eventManager;

    private int messageGravity = Gravity.START | Gravity.TOP;

    public TextSizedAlertDialogBuilder(Context context, DisplayMetrics displayMetrics, EventBus eventManager) {
        super(context);
        this.context = context;
        this.displayMetrics = displayMetrics;
        this.eventManager = eventManager;
    }

    @Override
    public AlertDialog show() 
    {
        // The context must be an Activity or this cast throws; a finishing activity gets no
        // dialog, and the caller receives null.
        if(((Activity)this.context).isFinishing())
            return null;
            
        dialog = create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Subscribing only once shown and unsubscribing on dismiss keeps the builder off
                // the bus while no dialog is on screen; a null bus skips both steps.
                if(eventManager != null) {
                    eventManager.register(DismissDialogEvent.class, TextSizedAlertDialogBuilder.this);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(eventManager != null) {
                    eventManager.unregister(DismissDialogEvent.class, TextSizedAlertDialogBuilder.this);
                }
            }
        });

        dialog.show();

        // List dialogs, such as those from setItems, return here with the default button and
        // message styling.
        if (dialog.getListView() != null) {
            return dialog; 
        }
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (button != null) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);

        if (messageView != null) {
            // 24 dp is converted with the given metrics and applied to the top and bottom, while
            // the side padding is kept.
            int padding = AppUtils.dipToPxWithMetrics(displayMetrics, 24.0F);
            messageView.setPadding(messageView.getPaddingLeft(), padding, messageView.getPaddingRight(), padding);
            messageView.setGravity(messageGravity);
        }
        return dialog;
    }


    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    @Override
    public void onEvent(DismissDialogEvent event) {
        // The field is cleared even when the dialog is already gone, so a later event does
        // nothing.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
