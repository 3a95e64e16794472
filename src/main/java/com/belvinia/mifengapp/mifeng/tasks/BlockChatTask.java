/*
 * Sends one block or unblock request for a single chat to the "chat" endpoint, behind a progress
 * dialog. blockChat stores the arguments in fields and starts the task, and call later reads them
 * to build the request; a failure shows a short toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Block chat.
 */
public class BlockChatTask extends ProgressDialogTask {

    private String sid;
    protected boolean blocked;

    protected BlockChatTask(final Activity activity) {
        super(activity);
    }

    /**
     * Must run before execution, because call reads sid and blocked from these fields rather than
     * from arguments.
     */
    public void blockChat(final String sid, final boolean blocked) {
        this.sid = sid;
        this.blocked = blocked;

        execute();
    }

    public JsonNode sendBlockRequest() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("blocked", blocked);

        return httpHelper.post("chat", params);
    }

    @Override
    protected void onOwnException(final Exception e) {
        contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public Object call() {
        return sendBlockRequest();
    }

}
