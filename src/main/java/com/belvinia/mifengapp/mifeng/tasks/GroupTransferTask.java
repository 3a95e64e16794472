/*
 * Hands over a group chat through a GET to chat/group/transfer. transferGroup stores the chat id,
 * session id and listener and starts the task. requestTransfer sends the two ids as "cid" and
 * "sid". On success the listener's onTransferred fires. On failure a transfer-failed toast is
 * shown before the base class handles the exception.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class GroupTransferTask extends ProgressDialogTask {

	public static interface TransferListener {
		public void onTransferred();
	}

	private String chatId;

	private String sessionId;

	private TransferListener listener;

	@Override
	public Object call() {
		return requestTransfer();
	}

	public GroupTransferTask(Activity activity) {
		super(activity);
	}

	public JsonNode requestTransfer() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", chatId);
		params.put("sid", sessionId);
		return httpHelper.get("chat/group/transfer", params);
	}

	public void transferGroup(String chatId, String sessionId, TransferListener listener) {
		this.chatId = chatId;
		this.sessionId = sessionId;
		this.listener = listener;
		super.execute();
	}

	@Override
	protected void onDataReceived(JsonNode data, JsonNode nodeData,
			Future<Void> callback) {
		if (listener != null) {
			listener.onTransferred();
		}
	}

	@Override
	protected void onOwnException(Exception e) {
		contextToast.showToast(R.string.toast_tranfer_group_chat_failed, Toast.LENGTH_SHORT);
		super.onOwnException(e);
	}

}
