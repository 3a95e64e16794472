/*
 * Session-environment statistics event: besides the common keys it writes the user type, the
 * optional config under "cfg" and whatever SessionEnvCollector adds.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.SessionEnvCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent extends StatEvent {

	private SessionEnvCollector envCollector;
	private JSONObject customConfig = null;

	public SessionEnvEvent(Context ctx, int sessionIndex, JSONObject config) {
		super(ctx, sessionIndex);
		this.envCollector = new SessionEnvCollector(ctx);
		this.customConfig = config;
	}

	@Override
	public EventType getEventType() {
		return EventType.SESSION_ENV;
	}

	/**
	 * Always returns true; a failing put throws JSONException instead, which encodeJson turns into
	 * false.
	 */
	@Override
	public boolean putFields(JSONObject json) throws JSONException {
		json.put("ut", userInfo.getUserType());// 用户类型

		if (customConfig != null) {
			json.put("cfg", customConfig);
		}
		envCollector.collectInto(json);

		return true;
	}
}
