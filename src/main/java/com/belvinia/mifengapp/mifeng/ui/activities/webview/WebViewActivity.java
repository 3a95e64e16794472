/*
 * General WebView screen whose address comes from launch extras and is worked out once and cached
 * by getUrl. A path extra becomes a default-domain URL. A url extra is used directly or, with
 * needCheck, passed encoded to the app/url/check page. With neither extra, the default domain host
 * is loaded. startForResult uses request code 7, and the base class sets RESULT_OK whenever a page
 * finishes loading.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.models.AppFacade;

import java.net.URLEncoder;

public class WebViewActivity extends BaseWebViewActivity {
    
    private String url;
    private boolean needCheck;
    
    @Override
    protected String getUrl() {
        if (url == null) {
            Bundle bundle = getIntent().getExtras();
            // Assumes the launch intent carries extras; path takes priority when both keys are
            // present.
            if (bundle.containsKey("path")) {
                url = AppFacade.instance().getHostHelper().createDefaultUrl(bundle.getString("path"));
            } else if (bundle.containsKey("url")) {
                url = bundle.getString("url");
                needCheck = bundle.getBoolean("needCheck");
                if (needCheck) {
                    // The original URL travels URL-encoded in the url query parameter of the check
                    // page.
                    url = AppFacade.instance().getHostHelper().createDefaultUrl("app/url/check?url=" + URLEncoder.encode(url));
                }
            } else {
                // 默认
                url = AppFacade.instance().getHostHelper().getDefaultDomainHost();
            }
        }
        return url;
    }
    
    public static void startWithPath(Context context, String path) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }
    
    public static void startWithUrl(Context context, String url, boolean needCheck) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("needCheck", needCheck);
        context.startActivity(intent);
    }
    
    public static void startForResult(Activity activity, String path) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 7);
    }
    
    @Override
    protected void finishOnBack() {
        super.finishOnBack();
    }
}
