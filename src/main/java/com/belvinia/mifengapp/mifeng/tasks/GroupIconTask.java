/*
 * Sets a group chat's icon. setGroupIcon stores the chat id, image path and listener and starts
 * the task, and call() uploads the file as a multipart POST to "chat/group" with the chat id under
 * "cid". A returned chat is converted to a ChatBase, written to local chat storage and passed to
 * the listener. An own exception shows a toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatParserFactory;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置群头像
 */
public class GroupIconTask extends ProgressDialogTask {
    private String chatId;
    private String iconPath;
    private GroupIconListener listener;

    public GroupIconTask(Activity activity) {
        super(activity);
    }

    @Override
    public Object call() {
        return uploadIcon();
    }

    public void setGroupIcon(String chatId, String iconPath, GroupIconListener listener) {
        this.chatId = chatId;
        this.iconPath = iconPath;
        this.listener = listener;

        execute();
    }

    public JsonNode uploadIcon() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", chatId);
        // The icon is sent as a File built from iconPath as given, with no compression step.
        params.put("icon", new File(iconPath));

        return httpHelper.multipartPost("chat/group", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) throws JacksonMapper.JsonParseException {
        // Nothing happens when data is null, when the listener has already been used, or when the
        // response has no "chat" node; in that last case the listener stays set.
        if (data != null && listener != null) {
            if (data.has("chat")) {
                MobileChat mobileChat = httpHelper.parse(data, MobileChat.class, "chat");
                ChatBase chat = new MobileChatParserFactory().getParser(mobileChat).parseItem(mobileChat);

                //更新本地数据库
                AppFacade.instance().getChatStorage().updateChat(chat);
                listener.onIconSet(chat);
                // The listener is cleared after use, so a later delivery on this instance skips
                // both the storage update and the callback.
                listener = null;
            }
        }
    }

    @Override
    protected void onOwnException(Exception exception) {
        contextToast.showToast(R.string.toast_set_group_icon_failed, Toast.LENGTH_SHORT);
    }


    public interface GroupIconListener {
        void onIconSet(ChatBase chat);
    }
}
