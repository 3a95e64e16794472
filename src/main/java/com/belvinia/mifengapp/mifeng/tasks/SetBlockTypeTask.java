/*
 * Sets one kind of block flag on a chat: the BlockType chooses the request field and blocked gives
 * its value. startSetBlockType stores both with the chat id and starts the task, and a failure
 * shows a short toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;

import java.util.HashMap;
import java.util.Map;

public class SetBlockTypeTask extends ProgressDialogTask {

	private String chatId;
	protected BlockType blockType;
	protected boolean blocked;

	protected SetBlockTypeTask(final Activity activity) {
		super(activity);
	}

	public void startSetBlockType(final String chatId, BlockType blockType, final boolean blocked) {
		this.chatId = chatId;
		this.blockType = blockType;
		this.blocked = blocked;

		execute();
	}

	public JsonNode sendSettingRequest() {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", chatId);
		// The field name comes from the block type, so a null blockType throws
		// NullPointerException when the request is built.
		params.put(blockType.fieldName(), blocked);

		return httpHelper.post("chat", params);
	}

	@Override
	protected void onOwnException(final Exception e) {
		contextToast.showToast(R.string.toast_block_chat_failed, Toast.LENGTH_SHORT);
	}

	@Override
	public Object call() {
		return sendSettingRequest();
	}

}
