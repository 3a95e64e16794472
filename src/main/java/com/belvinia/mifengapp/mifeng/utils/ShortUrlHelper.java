/*
 * Asks Weibo's short URL API to shorten a link and passes the result to a ShortUrlTask subclass.
 * The task shows a progress dialog and subscribes to DismissDialogEvent as soon as it is built, so
 * it exists before requestShortUrl takes it as the request listener. Either reply closes the
 * dialog and calls onUrlShortened. That call gets the original link whenever the request fails or
 * the response holds no short link.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvinia.mifengapp.mifeng.ui.DismissDialogEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class ShortUrlHelper {

    public static void requestShortUrl(String longUrl, ShortUrlTask task) {
        WeiboParameters params = new WeiboParameters();
        params.put("url_long", longUrl);
        params.put("source", "YOUR_WEIBO_APP_KEY");
        // The request runs asynchronously, and the task hears back through onComplete or
        // onWeiboException.
        AsyncWeiboRunner.request("https://api.weibo.com/2/short_url/shorten.json", params, "GET", task);
    }

    public static abstract class ShortUrlTask implements EventHandler<DismissDialogEvent>, RequestListener {

        private String originalUrl;
        private ProgressingDialog progressDialog;

        public ShortUrlTask(Activity activity, EventBus eventBus, String originalUrl) {
            this.originalUrl = originalUrl;
            progressDialog = new ProgressingDialog(activity);
            progressDialog.show();
            eventBus.register(DismissDialogEvent.class, this);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            dismissProgress();
            onUrlShortened(originalUrl);
        }

        @Override
        public void onComplete(String s) {
            dismissProgress();
            String shortUrl = parseShortUrl(s);
            onUrlShortened(shortUrl == null ? originalUrl : shortUrl);
        }

        @Override
        public void onEvent(DismissDialogEvent event) {
            // Closes the dialog without delivering a result.
            dismissProgress();
        }

        private void dismissProgress() {
            // The check lets a bus event and a reply both dismiss the dialog without error.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Expects a body shaped like {"urls":[{"url_short":"..."}]} and reads only the first
         * entry. An empty body, a missing or empty array, a missing key or malformed JSON all give
         * null.
         */
        private String parseShortUrl(String response) {
            String shortUrl = null;
            if (!org.apache.commons.lang.StringUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.optJSONArray("urls");
                    if (array != null && array.length() != 0) {
                        JSONObject urlObject = array.optJSONObject(0);
                        if (urlObject != null) {
                            shortUrl = urlObject.optString("url_short", null);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            return shortUrl;
        }

        protected abstract void onUrlShortened(String shortUrl);
    }
}
