/*
 * Removes a conversation on the server and then clears its local traces. startDelete stores the
 * chat id before execute(), and call() reads it to post "cvid" to "conversation/remove", drop the
 * chat's entry from the stored "max_as_read_msg_ids" map and delete its cached "chats" and
 * "chat_messages" files. On data the listener receives that same id; on failure a toast appears.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class DeleteChatTask extends ProgressDialogTask {

    private FileHelper fileHelper;
    private String chatId;
    private DeleteChatListener listener;

    public static interface DeleteChatListener {
        void onDeleted(String chatId);
    }

    public DeleteChatTask(Activity context, DeleteChatListener listener) {
        super(context);
        this.listener = listener;
        fileHelper = AppFacade.instance().getFileHelper();
    }

    @Override
    public Object call() {
        return deleteConversation();
    }

    public JsonNode deleteConversation() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cvid", chatId);

        // The server response is kept and returned even if the local cleanup below fails, because
        // that block catches every exception and only logs it.
        JsonNode yield = httpHelper.post("conversation/remove", params);
        try {
            Map<String, String> maxAsReadMsgIds = fileHelper.readPrivate("max_as_read_msg_ids",
                    new TypeReference<Map<String, String>>() {
                    });
            // The file is rewritten only when the map actually held this chat's id.
            if (maxAsReadMsgIds.containsKey(chatId)) {
                maxAsReadMsgIds.remove(chatId);
                fileHelper.writePrivate("max_as_read_msg_ids", maxAsReadMsgIds);
            }
            fileHelper.deletePrivate(FileHelper.filePath("chats", chatId));
            fileHelper.deletePrivate(FileHelper.filePath("chat_messages", chatId));

        } catch (Exception e) {
            logger.warn(e.toString(), e);
        }
        return yield;
    }

    public void startDelete(String chatId) {
        this.chatId = chatId;
        execute();
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta, Future<Void> ticket) {
        // A cancelled ticket or a missing listener suppresses the callback, so no caller hears of
        // a deletion from a run that was cancelled.
        if (!ticket.isCancelled() && listener != null) {
            listener.onDeleted(chatId);
        }
    }

    @Override
    protected void onOwnException(Exception e) {
        contextToast.showToast(R.string.toast_delete_chat_failed, Toast.LENGTH_SHORT);
    }
}
