// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.common): JSON helpers.
package com.tencent.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class StatJsonUtil {

    /**
     * Puts value under key unless it is null or empty.
     */
    public static void putString(JSONObject obj, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            obj.put(key, value);
        }
    }
}
