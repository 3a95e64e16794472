/*
 * Updates one setting of a group chat on the server, then passes the parsed chat back to the
 * caller and stores it locally. Each GroupSettingType supplies the endpoint, the request field
 * name and the toast shown on failure. startUpdate stores the arguments and starts the task, and
 * call builds the request from them. onDataReceived parses the returned chat, hands it to the
 * callback and updates chat storage, while the exception, client-error and network-error paths
 * each report onFailure.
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
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class GroupChatUpdateTask extends ProgressDialogTask {

    private String chatId;
    private Object value;
    private Object passwordHint;
    private GroupSettingType settingType;
    private String[] chatIds;

    public interface GroupChatUpdateCallback {
    	/**
    	 * @param chatBase 更新后的聊天实体。
    	 */
        void onSuccess(final ChatBase chatBase);
        void onFailure();
    }

    /**
     * Optional; every path that uses it checks for null first.
     */
    private GroupChatUpdateCallback callback;

    /**
     * Every type posts to "chat/group" except TYPE_REMARK, which posts to "chat".
     */
    public static enum GroupSettingType {
        TYPE_NAME("chat/group", "name", R.string.toast_set_name_failed),
        TYPE_DESCRIPTION("chat/group", "description", R.string.toast_set_description_failed),
        TYPE_PASSWORD("chat/group", "password", R.string.toast_set_password_failed),
        TYPE_REMARK("chat", "remark", R.string.toast_set_remark_failed),
        TYPE_ORGANIZATION("chat/group", "setOrganization", R.string.toast_set_org_failed);

        private String endpoint;
        private String fieldName;
        private int errorResId;

        private GroupSettingType(final String endpoint, final String fieldName, final int errorResId) {
            this.endpoint = endpoint;
            this.fieldName = fieldName;
            this.errorResId = errorResId;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public int getErrorResId() {
            return errorResId;
        }
        
        public String getFieldName() {
            return fieldName;
        }
    }

    public GroupChatUpdateTask(final Activity activity) {
        super(activity);
    }

    public void startUpdate(final String cid,
                            final Object value,
                            final GroupSettingType settingType,
                            final GroupChatUpdateCallback listener) {
        // Delegates with a null hint, which is sent as an empty string when the type is
        // TYPE_PASSWORD.
        startUpdate(cid, value, null, settingType, listener);
    }

    public void startUpdate(final String cid,
                            final Object value,
                            final Object passwordHint,
                            final GroupSettingType settingType,
                            final GroupChatUpdateCallback listener) {
        this.chatId = cid;
        this.value = value;
        this.passwordHint = passwordHint;
        this.settingType = settingType;
        this.callback = listener;

        execute();
    }

    public JsonNode sendUpdateRequest() {
        final Map<String, Object> params = new HashMap<String, Object>();
        // The value goes under the type's field name; for example, TYPE_NAME sends it as "name" to
        // "chat/group".
        params.put(settingType.getFieldName(), value);

        if (settingType == GroupSettingType.TYPE_PASSWORD) {
            // Password updates always carry a passwordHint key, sent as an empty string when no
            // hint was given.
            params.put("passwordHint", passwordHint == null ? "" : passwordHint);
        }

        // When chatIds is set, the ids are joined into one value, so {"a","b"} becomes "a,b" under
        // "cid[]"; otherwise the single chatId is sent as "cid".
        if (chatIds != null) {
            params.put("cid[]", org.apache.commons.lang.StringUtils.join(chatIds, ","));
        } else {
            params.put("cid", chatId);
        }

        return httpHelper.post(settingType.getEndpoint(), params);
    }

    @Override
    protected void onDataReceived(final JsonNode json, final JsonNode entities) throws JsonParseException {
    	// 响应json可能为空。
    	if (json == null) {
    	    if (callback != null) {
                callback.onFailure();
            }
    	} else {
    		// Parses the "chat" node into a MobileChat, and the parser is chosen from that object;
    		// the callback runs before the chat is written to storage.
    		MobileChat mobileChat = httpHelper.parse(json, MobileChat.class, "chat");
    		if(callback != null){
                callback.onSuccess(new MobileChatParserFactory().getParser(mobileChat).parseItem(mobileChat));
    		}
            AppFacade.instance().getChatStorage().updateChat(new MobileChatParserFactory().getParser(mobileChat).parseItem(mobileChat));
        }
    }

    @Override
    protected void onOwnException(final Exception e) {
        // The toast text depends on the setting type, so settingType must already be set when this
        // runs.
        contextToast.showToast(settingType.getErrorResId(), Toast.LENGTH_SHORT);
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    protected void onClientError(final int userId, final int errorNo, final String errorMessage) {
        // The parent handles the error first, and then failure is reported to the callback.
        super.onClientError(userId, errorNo, errorMessage);

        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    protected void onNetworkError(final Exception e) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public Object call() {
        return sendUpdateRequest();
    }

}
