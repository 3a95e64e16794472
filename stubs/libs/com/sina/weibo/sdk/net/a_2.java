// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.net.a_2 = AsyncWeiboRunner). No request goes
// out: the URL shortener answers with the long URL itself, {"urls":[{"url_short":<url_long>,...}]}, and any
// other URL fails. The answer arrives on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    public static void a(final String url, final d params, String method, final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String longUrl = params == null ? null : params.get("url_long");
                if (url != null && url.contains("short_url/shorten") && longUrl != null) {
                    try {
                        JSONObject entry = new JSONObject();
                        entry.put("url_short", longUrl);
                        entry.put("url_long", longUrl);
                        entry.put("result", true);
                        JSONObject body = new JSONObject();
                        body.put("urls", new JSONArray().put(entry));
                        listener.b(body.toString());
                        return;
                    } catch (JSONException e) {
                        listener.a(new com.sina.weibo.sdk.a.a_2(e.getMessage()));
                        return;
                    }
                }
                listener.a(new com.sina.weibo.sdk.a.a_2("no network access to " + url));
            }
        });
    }
}
