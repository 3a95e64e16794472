/*
 * Base class for HTTP tasks that show a progress dialog while they run. onPreExecute shows the
 * dialog and onFinally dismisses it. Showing the dialog registers the task for CancelTasksEvent on
 * the activity's event bus. Dismissing it unregisters the task and, unless keepRunningOnDismiss is
 * set, cancels it. A CancelTasksEvent dismisses the dialog and cancels the task.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.belvinia.mifengapp.mifeng.ui.CancelTasksEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;

public abstract class ProgressDialogTask extends HttpAsyncTask implements
        EventHandler<CancelTasksEvent> {
    protected ProgressingDialog progressDialog;
    protected EventBus eventManager;

    /**
     * The context must be a BaseMimiActivity so its event bus can be reached. With a null context,
     * neither the bus nor the dialog is set up.
     */
    protected ProgressDialogTask(Activity context) {
        super(context);
        if (context != null) {
            eventManager = ((BaseMimiActivity) context)
                    .getEventBus();
        }
        if (context != null) {
            progressDialog = new ProgressingDialog(context);
            init(false);
        }
    }

    protected ProgressDialogTask(Activity context,
                                 int progressMessageId) {
        this(context, progressMessageId, false);
    }

    /**
     * Unlike the one-argument form, this does not check for null: the cast and dialog creation run
     * on the given context directly.
     */
    protected ProgressDialogTask(Activity context,
                                 int progressMessageId, boolean keepRunningOnDismiss) {
        super(context);
        eventManager = ((BaseMimiActivity) context).getEventBus();
        progressDialog = new ProgressingDialog(context, progressMessageId);
        init(keepRunningOnDismiss);
    }

    /**
     * Subscribing on show and unsubscribing on dismiss ties the subscription to the dialog being
     * visible, so a task whose dialog never showed is not registered.
     */
    private void init(final boolean keepRunningOnDismiss) {
        progressDialog.setOnShowListener(new DialogInterface
                .OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                eventManager.register(CancelTasksEvent.class, ProgressDialogTask.this);
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface
                .OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                eventManager.unregister(CancelTasksEvent.class, ProgressDialogTask.this);
                // With keepRunningOnDismiss true, closing the dialog only drops the subscription,
                // and the work continues.
                if (!keepRunningOnDismiss)
                    cancel();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onFinally() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onEvent(CancelTasksEvent object) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The debug line is logged only when cancel reports that it cancelled something.
        if (cancel()) {
            logger.debug("Killed background thread " + this);
        }
    }
}
