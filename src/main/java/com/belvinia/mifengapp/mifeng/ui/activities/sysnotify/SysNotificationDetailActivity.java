/*
 * Shows one system notification's content as HTML in a WebView. The id comes from an intent extra.
 * The stored copy is rendered at once if it exists, and a background task then fetches the server
 * copy, renders it on the UI thread and writes it into storage. Links tapped in the page open the
 * in-app web view activity instead of loading in place. A failed load shows a toast and closes the
 * screen; a successful one sets RESULT_OK with the id for the caller that used start().
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.MobileSysNotification;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

import com.qualeto.common.json.JacksonMapper.JsonParseException;

public class SysNotificationDetailActivity extends BaseMimiActivity {
    private WebView webView;

    /**
     * Used both for the local storage lookup and for the request path.
     */
    private String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificy_web_view);

        webView = (WebView) findViewById(R.id.web_view);

        // Assumes the intent carries extras, as start() provides.
        notificationId = getIntent().getExtras().getString("sys_notification_id");
        webView.getSettings().setJavaScriptEnabled(true);

        // Links inside the notification open in the in-app browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewActivity.startWithUrl(SysNotificationDetailActivity.this, url, false);
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        });

        SysNotification notification = appFacade.getSysNotificationStorage().getSysNotificationById(
            notificationId);
        if (notification != null) {
            // Newlines become <br/> because HTML collapses them; for example "a\nb" renders as two
            // lines.
            String html = EmoticonHelper.toEmoticonNames(StringUtils.replace(notification.getContent(), "\n", "<br/>"));
            // A null base URL with inline HTML; the div adds a 10px margin around the content.
            webView.loadDataWithBaseURL(null, "<div style=\"margin:10px; padding: 0;\">"+html+"</div>", "text/html", "UTF-8", null);
        }

        // Runs even when a stored copy was shown, so the content is refreshed from the server.
        new LoadSysNotificationDetailTask(this).execute();
    }

    @Override
    protected void returnToFeed() {
        SysNotificationActivity.start(SysNotificationDetailActivity.this);
    }

    public static void start(Activity activity, String notificationId) {
        Intent intent = new Intent(activity, SysNotificationDetailActivity.class);
        intent.putExtra("sys_notification_id", notificationId);
        // Started for a result so the caller receives the id back through setResult.
        activity.startActivityForResult(intent, 8);
    }

    private class LoadSysNotificationDetailTask extends ProgressDialogTask {
        protected LoadSysNotificationDetailTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object call() throws JsonParseException {
            return fetchDetail();
        }

        public JsonNode fetchDetail() throws JsonParseException {
            // The id goes straight into the request path.
            JsonNode responseData = httpHelper.get("sys_notification/" + notificationId,
                Collections.<String, Object>emptyMap());
            // Nothing is rendered or stored unless the response yields data.
            final JsonNode data = getResponseData(responseData);
            if (data != null) {
                MobileSysNotification sysNotification = httpHelper.parse(data, MobileSysNotification.class,
                    "sysNotification");

                final String html = EmoticonHelper.toEmoticonNames(StringUtils.replace(sysNotification.getContent(), "\n", "<br/>"));
                // WebView methods must run on the UI thread, so the render is posted there instead
                // of running from call().
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null, "<div style=\"margin:10px; padding: 0;\">"+html+"</div>", "text/html", "UTF-8", null);
                    }
                });
                // The fetched copy replaces the stored one, so the list screen can pick up changes
                // such as read state.
                app.getSysNotificationStorage().updateSysNotification(SysNotification.parseMobileSysNotification(
                    sysNotification));
            }
            // Returns the whole response rather than the extracted data.
            return responseData;
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode responseData) {
            // Missing data is treated as a failure: toast and close.
            if (data == null) {
                ToastHelper.showToast(SysNotificationDetailActivity.this, R.string.toast_load_sys_notification_detail,
                    Toast.LENGTH_SHORT);
                SysNotificationDetailActivity.this.finish();
            }
            Intent intent = new Intent();
            // Returns the id to the caller that started this screen for a result.
            intent.putExtra("sys_notification_id", notificationId);
            SysNotificationDetailActivity.this.setResult(RESULT_OK, intent);
        }

        @Override
        protected void onOwnException(Exception exc) {
            // Any exception gives the same toast as missing data and closes the screen.
            ToastHelper.showToast(SysNotificationDetailActivity.this, R.string.toast_load_sys_notification_detail,
                Toast.LENGTH_SHORT);
            SysNotificationDetailActivity.this.finish();
        }

        @Override
        protected void onClientError(int status, int code, String errMsg) {
            // The base class handles the error first, then the screen closes.
            super.onClientError(status, code, errMsg);
            SysNotificationDetailActivity.this.finish();
        }
    }
}
