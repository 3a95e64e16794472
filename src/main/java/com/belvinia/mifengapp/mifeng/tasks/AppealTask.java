/*
 * Sends an appeal for the chosen appeal type as a GET to the URL that type supplies, using the
 * progress-dialog task lifecycle. A caller calls submitAppeal, which stores the text and type and
 * then starts the task. call runs requestAppeal, and a successful response reaches onDataReceived,
 * which shows the stored text in a confirm dialog. That dialog's positive button picks the
 * callback method by appeal type. A client error carrying the gender-forbidden code sets a private
 * preference flag and notifies the callback before the server's message is shown.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.AppealType;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;

public class AppealTask extends ProgressDialogTask {
    private AppealCallback callback;
    /**
     * Built on the first successful response and reused on later runs of this task instance, so
     * only its message is replaced each time.
     */
    private TextSizedAlertDialogBuilder messageDialog;

    private DisplayMetrics metrics;
    private EventBus events;

    private AppealType appealType;
    private String appealText;

    @Override
    public Object call() {
        return requestAppeal();
    }

    public AppealTask(Activity context, DisplayMetrics metrics, EventBus
            eventManager, AppealCallback callback) {
        super(context);
        this.metrics = metrics;
        this.events = eventManager;
        this.callback = callback;
    }

    /**
     * Both fields must be set before execute, because call reads appealType when the request is
     * built.
     */
    public void submitAppeal(String text, AppealType type) {
        appealType = type;
        appealText = text;
        execute();
    }

    public JsonNode requestAppeal() {
        Map<String, Object> params = new HashMap<>();
        // The params map stays empty, so the request is decided by the type's URL alone.
        return httpHelper.get(appealType.url(), params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode errors) {
        if (messageDialog == null) {
            messageDialog = new TextSizedAlertDialogBuilder(
                    context, metrics, events);
            messageDialog.setNegativeButton(R.string.cancel, null);
            messageDialog.setPositiveButton(
                    R.string.user_dialog_complain, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface
                                                    dialog, int which) {
                            // The type is read when the button is clicked, not when the dialog was
                            // built, so the current appealType decides between onModifyOrg and
                            // onOtherAppeal.
                            if (appealType.equals(AppealType.MODIFY_ORG)) {
                                callback.onModifyOrg();
                            } else {
                                callback.onOtherAppeal();
                            }
                        }
                    });
        }
        messageDialog.setMessage(appealText).show();
    }

    @Override
    protected void onClientError(int url, int errorCode,
                                  String errorMessage) {
        // Only this code sets the flag and calls onGenderAppealForbidden. Every client error, this
        // one included, still ends in a new dialog showing the server's error message.
        if (errorCode == MobileErrorCode.GENDER_APPEAL_FORBIDDEN.getCode()) {
            prefHelper.savePrivate(true, "gender_appeal_forbidden");
            callback.onGenderAppealForbidden();
        }
        TextSizedAlertDialogBuilder errorDialog = new TextSizedAlertDialogBuilder
                (context, metrics, events);
        errorDialog.setNegativeButton(R.string.ok, null);
        errorDialog.setMessage(errorMessage).show();
    }

    public interface AppealCallback {
        void onModifyOrg();

        void onOtherAppeal();

        void onGenderAppealForbidden();
    }
}
