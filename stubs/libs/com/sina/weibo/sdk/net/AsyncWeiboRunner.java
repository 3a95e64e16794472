// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner). No request goes
// out: the URL shortener answers with the long URL itself, {"urls":[{"url_short":<url_long>,...}]}, and any
// other URL fails. The answer arrives on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

    public static void request(final String url, final WeiboParameters params, String method, final RequestListener listener) {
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
                        listener.onComplete(body.toString());
                        return;
                    } catch (JSONException e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                        return;
                    }
                }
                listener.onWeiboException(new WeiboException("no network access to " + url));
            }
        });
    }
}
