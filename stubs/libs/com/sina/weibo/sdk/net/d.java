// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.net.d = WeiboParameters): request parameters.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class d {

    final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
