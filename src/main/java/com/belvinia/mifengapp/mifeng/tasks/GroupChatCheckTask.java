/*
 * Asks the server to check a group chat's settings and, when data comes back, stores the chat
 * info's current hash code as the last checked one. checkGroup must be called first, since
 * sendCheckRequest reads the stored chat info.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;

import java.util.HashMap;
import java.util.Map;

public class GroupChatCheckTask extends ProgressDialogTask {

    private GroupChatInfo chatInfo;

    public GroupChatCheckTask(final Activity activity) {
        super(activity);
    }

    public JsonNode sendCheckRequest() {
        final Map<String, Object> params = new HashMap<String, Object>();
        // Id, name and description are sent only when non-null; the validation question is sent
        // only when not blank, so a value of "  " is left out.
        if (chatInfo.getId() != null) {
            params.put("cid", chatInfo.getId());
        }

        if (chatInfo.getName() != null) {
            params.put("name", chatInfo.getName());
        }

        if (chatInfo.getDescription() != null) {
            params.put("description", chatInfo.getDescription());
        }

        params.put("validationNeeded", chatInfo.isValidationNeeded());

        if (org.apache.commons.lang.StringUtils.isNotBlank(chatInfo.getValidationQuestion())) {
            params.put("validationQuestion", chatInfo.getValidationQuestion());
        }

        return httpHelper.post("chat/group/check", params);
    }

    @Override
    protected void onDataReceived(final JsonNode json, final JsonNode entities) {
        // Does not call the parent's handling; its only effect is to record the info's hashCode at
        // the time of this response.
        chatInfo.setLastCheckedHashCode(chatInfo.hashCode());
    }

    public void checkGroup(final GroupChatInfo chatInfo) {
        this.chatInfo = chatInfo;

        execute();
    }

    @Override
    public Object call() {
        return sendCheckRequest();
    }

}
