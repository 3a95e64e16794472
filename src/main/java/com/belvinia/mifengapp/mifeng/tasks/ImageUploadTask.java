/*
 * Uploads a set of local image files one at a time and reports the server image id for each.
 * uploadImages stores the paths and listener and starts the task. performUploads posts each file,
 * compressing large ones first, reads data.imgId from each response and records it under the
 * original path. On success the listener receives the whole map; on failure only a toast is shown.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.xinlan.imageeditlibrary.editimage.utils.ImageCompressUtils;
import com.xinlan.imageeditlibrary.editimage.utils.ImageSizeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends ProgressDialogTask {

	public static interface UploadListener {
		public void onUploaded(HashMap<String, String> uploadedIds);
	}

	private Set<String> paths;

	/**
	 * This map is never cleared, so ids from earlier runs of the same task stay in the map handed
	 * to the listener.
	 */
	private HashMap<String, String> uploadedIds = new HashMap<String, String>();

	private UploadListener listener;

	@Override
	public Object call() throws JSONException {
		return performUploads();
	}

	public ImageUploadTask(Activity activity) {
		super(activity);
	}

	public void uploadImages(Set<String> paths, UploadListener listener) {
		// An empty set starts nothing, so the listener is not called.
		if (!paths.isEmpty()) {
			this.paths = paths;
			this.listener = listener;
			super.execute();
		}
	}

	public JsonNode performUploads() throws JSONException {
		JsonNode res = null;
		if(paths != null) {
            for (String path : paths) {
                File file = new File(path);
                Map<String, Object> params = new HashMap<String, Object>();
                // files within the size limit are sent as they are, others are compressed first
                if (ImageSizeUtils.isWithinLimit(file)) {
                    params.put("file", file);
                    res = httpHelper.multipartPost("upload/image", params, file);
                } else {
                    String newPath = ImageCompressUtils.compress(path);
                    params.put("file", new File(newPath));
                    res = httpHelper.multipartPost("upload/image", params);
                }
                String responseData = res.toString();
                // optString gives an empty string when imgId is absent, so such a path maps to ""
                // instead of failing.
                String imageId = new JSONObject(responseData).getJSONObject("data").optString("imgId");
                // The key is the path the caller gave, even when a compressed copy was sent.
                uploadedIds.put(path, imageId);
            }
        }
		// Only the last response is returned. An exception on any file ends the loop, so later
		// paths are not sent.
		return res;
	}

	@Override
	protected void onOwnException(Exception e) {
		contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDataReceived(JsonNode data, JsonNode nodeData) {
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onUploaded(uploadedIds);
		}
	}

}
