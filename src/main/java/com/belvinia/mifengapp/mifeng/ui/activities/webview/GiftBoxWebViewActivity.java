/*
 * Web page screen for gift-box content that takes its address from launch extras and adds a share
 * button to the action bar. getUrl works the address out on the first call and caches it. A path
 * extra becomes a default-domain URL, and a url extra is used as given or, with needCheck, wrapped
 * in the app/url/check page. With neither extra, the default domain host is loaded. The share item
 * opens the invitation share dialog through a helper that is created once.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;

import java.net.URLEncoder;

public class GiftBoxWebViewActivity extends BaseWebViewActivity {
    private String url;
    private boolean needCheck;
    private ShareDialogHelper shareHelper;
    
    @Override
    protected String getUrl() {
        // Assumes the launch intent carries extras; when both keys are present, path wins.
        if (url == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("path")) {
                url = AppFacade.instance().getHostHelper().createDefaultUrl(bundle.getString("path"));
            } else if (bundle.containsKey("url")) {
                url = bundle.getString("url");
                needCheck = bundle.getBoolean("needCheck");
                if (needCheck) {
                    // The original URL is URL-encoded into the url query parameter of the check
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
    
    /**
     * Only the url route is offered here; needCheck decides whether the page is loaded through the
     * check page.
     */
    public static void startWithUrl(Context context, String url, boolean needCheck) {
        Intent intent = new Intent(context, GiftBoxWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("needCheck", needCheck);
        context.startActivity(intent);
    }
    
    @Override
    protected void finishOnBack() {
        super.finishOnBack();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        setActionBarMenuTitle("menuSharePromotion", R.drawable.ic_action_share, R.string.action_share_promotion);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onMenuItemClick(final MimiMenuItem menuItem) {
        if ("menuSharePromotion".equals(menuItem.getKey())) {
            getChooserDialog().shareInvitation();
        }
    }
    
    /**
     * Builds the share helper on first use and reuses it for later clicks.
     */
    private ShareDialogHelper getChooserDialog() {
        
        if (shareHelper == null) {
            shareHelper = new ShareDialogHelper(this, getResources().getDisplayMetrics(), eventBus);
        }
        
        return shareHelper;
    }
}
