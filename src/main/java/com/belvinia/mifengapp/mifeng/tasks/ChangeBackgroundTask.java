/*
 * Uploads a chosen background image id as a multipart request and then notifies an optional
 * callback. changeBackground stores the id and callback and starts the task, call sends the
 * request, and onDataReceived notifies the callback after the parent's handling.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;

public class ChangeBackgroundTask extends ProgressDialogTask {

	public ChangeBackgroundTask(final Activity activity) {
		super(activity);
	}

	private String imageId;


	public interface BackgroundCallback {
		void onChanged();
	}

	public BackgroundCallback callback;

	public void changeBackground(final String imageId, final BackgroundCallback backCallback) {
		this.imageId = imageId;
		this.callback = backCallback;

		execute();
	}

	public JsonNode sendBackgroundRequest() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the array-style key "imagesId[]" even though only one id is sent.
		params.put("imagesId[]", imageId);
		final JsonNode json = httpHelper.multipartPost("change/background/image", params);
		json.toString();
		return json;
	}

	@Override
	protected void onDataReceived(final JsonNode json, final JsonNode entities) throws JsonParseException {
		super.onDataReceived(json, entities);

		notifyCallback();
	}

	/**
	 * A null callback is allowed and only skips the notification.
	 */
	private void notifyCallback() {
		if (callback != null) {
			callback.onChanged();
		}
	}

	@Override
	protected void onClientError(final int userId, final int errorNo, final String errorMessage) {
		super.onClientError(userId, errorNo, errorMessage);
		// The server's own error message is shown as a long toast after the parent's handling.
		contextToast.showToast(errorMessage, Toast.LENGTH_LONG);

	}

	@Override
	public Object call() {
		return sendBackgroundRequest();
	}

}
