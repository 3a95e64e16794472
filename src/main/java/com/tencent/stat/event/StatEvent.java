/*
 * Base for statistics events. The constructor captures the app key, a timestamp in seconds, the
 * session index and the user info from StatConfigManager; encodeJson writes these under short keys
 * and then calls the subclass's putFields, and toJsonString encodes into a fresh object.
 */
package com.tencent.stat.event;

import android.content.Context;
import android.util.Log;

import com.tencent.stat.AppKeyProvider;
import com.tencent.stat.StatConfigManager;
import com.tencent.stat.common.StatJsonUtil;
import com.tencent.stat.common.StatUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
	protected String appKey;

	protected long timestamp;
	protected int sessionIndex;
	protected Context context;

	protected StatUserInfo userInfo = null;

	public abstract EventType getEventType();

	public abstract boolean putFields(JSONObject json)
			throws JSONException;

	StatEvent(Context ctx, int sessionIndex) {
		this.context = ctx;
		this.appKey = AppKeyProvider.getAppKey(ctx);
		// Whole seconds, truncated: 12345678 ms becomes 12345.
		this.timestamp = System.currentTimeMillis() / 1000L;
		this.sessionIndex = sessionIndex;
		// 获取用户信息
		this.userInfo = StatConfigManager.getInstance(ctx).getUserInfo(ctx);
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Returns false when a put throws or putFields reports failure; keys written before the
	 * failure stay in json.
	 */
	public boolean encodeJson(JSONObject json) {
		boolean success = false;
		try {
			StatJsonUtil.putString(json, "ky", this.appKey);// app key
			json.put("et", getEventType().getValue());// 事件类型
			json.put("ui", userInfo.getUserId());// 用户id
			StatJsonUtil.putString(json, "mc", this.userInfo.getMachineCode());// 设备码

			json.put("si", this.sessionIndex);// session id
			json.put("ts", this.timestamp);
			
			// Only reached when every common put succeeded; its value becomes the method's result.
			success = putFields(json);
		} catch (JSONException e) {
			Log.e("Event", "Failed to encode", e);
		}
		return success;
	}

	public Context getContext() {
		return this.context;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();

		// The returned flag is ignored, so after a failure the string holds the keys written
		// before it.
		this.encodeJson(json);

		return json.toString();
	}
}
