/*
 * Saves the join-validation settings of a group chat and refreshes the local copy.
 * updateValidation puts the flag and question into the shared params map and starts the task. call
 * then adds the chat id and posts to chat/group. On success the returned chat is parsed, written
 * to chat storage and passed to the listener. onFinally empties params so the next call starts
 * clean.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class GroupChatSettingTask extends ProgressDialogTask {

	public static interface GroupChatListener {
		public void onUpdated(GroupChat groupChat);
	}

	/**
	 * Filled in two steps: by updateValidation before execute and by fetchGroupChat during the
	 * run. It is cleared in onFinally.
	 */
	private Map<String, Object> params;

	private GroupChat groupChat;

	private GroupChatListener listener;

	@Override
	public Object call() {
		return fetchGroupChat();
	}

	public GroupChatSettingTask(Activity activity) {
		super(activity);
		params = new HashMap<String, Object>();
	}

	public JsonNode fetchGroupChat() {
		params.put("cid", groupChat.getChatId());
		return httpHelper.post("chat/group", params);
	}

	@Override
	protected void onDataReceived(JsonNode data, JsonNode nodeData) throws JsonParseException {
		// The storage update is also inside this check, so with a null listener the local chat is
		// left unchanged while the success toast still shows.
		if (listener != null) {
			ChatBase tempChat = AppUtils.parseChat(
					httpHelper.parse(data, MobileGroupChat.class, "chat"));
			AppFacade.instance().getChatStorage().updateChat(tempChat);
			listener.onUpdated((GroupChat) tempChat);
		}
		contextToast.showToast(R.string.toast_save_success, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onFinally() {
		super.onFinally();
		params.clear();
	}

	public void updateValidation(
			GroupChat groupChat,
			boolean validationNeeded,
			String validationQuestion,
			GroupChatListener listener) {
		this.groupChat = groupChat;
		this.listener = listener;
		params.put("validationNeeded", validationNeeded);
		// When validation is off, an empty string is sent in place of the question, so the key is
		// present in every request.
		if (validationNeeded) {
			params.put("validationQuestion", validationQuestion);
		} else {
			params.put("validationQuestion", "");
		}
		super.execute();
	}

}
