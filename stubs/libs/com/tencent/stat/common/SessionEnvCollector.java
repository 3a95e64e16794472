// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.common): the device environment sent with a session.
package com.tencent.stat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvCollector {

    private final Context context;

    public SessionEnvCollector(Context context) {
        this.context = context;
    }

    public void collectInto(JSONObject obj) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        obj.put("ov", Build.VERSION.RELEASE);
        obj.put("md", Build.MODEL);
        obj.put("sr", metrics.widthPixels + "*" + metrics.heightPixels);
    }
}
