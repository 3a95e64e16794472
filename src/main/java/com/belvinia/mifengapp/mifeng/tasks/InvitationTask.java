/*
 * Fetches the invitation data with a GET to a fixed endpoint that takes no parameters. On success,
 * it stores the phone number and the fetch time in private preferences, updates the shared friend
 * count, and hands the number to a one-shot callback. The silent flag goes to the superclass and
 * also suppresses this task's failure toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.Collections;
import java.util.concurrent.Future;

public class InvitationTask extends HttpAsyncTask {
    private PhoneNumberCallback callback;

    private boolean silent;

    @Override
    public Object call() {
        return requestInvitation();
    }

    public InvitationTask(Context context, boolean silent) {
        super(context, new Handler(), silent);
        this.silent = silent;
    }

    public void loadPhoneNumber(PhoneNumberCallback callback) {
        // Cancels the current run first, then replaces the callback and starts again.
        cancel();
        this.callback = callback;
        execute();
    }

    public JsonNode requestInvitation() {
        return httpHelper.get("friend/invitation", Collections.<String,
                Object>emptyMap());
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode errors, Future<Void> future
    ) throws JsonParseException {
        // A null data node skips all storage and leaves the callback set for a later response.
        if (data != null) {
            String phoneNumber = httpHelper.parse(data, String
                    .class, "pno");
            int friendCount = httpHelper.parse(data, int.class, "friendCount");
            prefHelper.savePrivate(phoneNumber, "phoneNumber");
            // The fetch time is stored in milliseconds next to the number.
            prefHelper.savePrivate(System.currentTimeMillis(),
                    "phone_number_check_time");
            app.getCommonStorage().updateFriendsCount(friendCount);
            if (callback != null) {
                callback.onPhoneNumberLoaded(phoneNumber);
                // One-shot: the callback is cleared after delivery, so a later loadPhoneNumber
                // must supply a new one.
                callback = null;
            }
        }
    }

    @Override
    protected void onOwnException(Exception e) {
        if (!silent) {
            contextToast.showToast(R.string.toast_load_invition_failed,
                    Toast.LENGTH_SHORT);
        }
    }

    public interface PhoneNumberCallback {
        void onPhoneNumberLoaded(String phoneNumber);
    }
}
