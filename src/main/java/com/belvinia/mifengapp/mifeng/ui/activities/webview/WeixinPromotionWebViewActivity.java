/*
 * WebView screen for a page given in the url extra; shortly after creation it also resets the
 * stored unread count for new red envelopes. It replaces the base link handling with its own.
 * mifeng share links for the two Weixin share actions go to PromotionShareController, and
 * common/jumpUrl links load inside the WebView or open in another app. Every other link, including
 * other mifeng hosts, returns false and is left to the WebView's default handling.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.PromotionShareController;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 微信拆红包openUrl的WebView对象
 */
public class WeixinPromotionWebViewActivity extends BaseWebViewActivity {
    
    /**
     * Read from the url extra on the first getUrl call and cached.
     */
    private String url;
    
    private static final String FUNCTION_SHARE = "share";
    private static final String HOST_COMMON = "common";
    private static final String PATH_JUMP_URL = "/jumpUrl";
    
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WeixinPromotionWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清除微信红包消息计数
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Runs on the main thread 200 ms after onCreate and stores 0 under this private
                // preference key.
                preferencesHelper.savePrivate(0L, "unread_new_red_envelope_count");
                
            }
        }, 200L);
        
    }
    
    /**
     * Replaces the base handler without calling it, so hosts such as secret, friend, group or the
     * gift-box actions are not handled on this screen.
     */
    @Override
    protected boolean handleUrlScheme(WebView webView, String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        if ("mifeng".equals(uri.getScheme())) {
            if (FUNCTION_SHARE.equals(uri.getHost())) {
                String shareType = uri.getQueryParameter("shareType");
                String shareContent = uri.getQueryParameter("shareContent");
                String shareUrl = uri.getQueryParameter("url");
                String shareImg = uri.getQueryParameter("shareImg");
                // Only the two Weixin share action names pass; StringUtils.equals treats a missing
                // shareType as no match, so valueOf below only ever sees a valid name. Any other
                // shareType leaves result false.
                if (StringUtils.equals(shareType, ShareAction.WEIXIN_FRIEND.name()) || StringUtils.equals(shareType, ShareAction.WEIXIN_TIMELINE.name())) {
                    result = true;
                    shareToWeixin(ShareAction.valueOf(shareType), shareUrl, shareContent, shareImg);
                }
            } else if (HOST_COMMON.equals(uri.getHost())) {
                if (PATH_JUMP_URL.equals(uri.getPath())) {
                    String jumpUrl = uri.getQueryParameter("url");
                    // isInterior=true loads in place, with the app's extra headers only for
                    // default-domain hosts. Otherwise a non-null url goes to another app, and the
                    // lack of an app that can open it is ignored. Either way the link counts as
                    // handled.
                    if (uri.getBooleanQueryParameter("isInterior", false)) {
                        if (isDefaultDomainUrl(jumpUrl)) {
                            webView.loadUrl(jumpUrl, AppFacade.instance().getHttpHelper().getExtraHeaders());
                        } else {
                            webView.loadUrl(jumpUrl);
                        }
                    } else if (jumpUrl != null) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));
                        } catch (ActivityNotFoundException e) {
                            // 没有可处理该链接的应用
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * The base class copy is private, so this class keeps its own with the same rule: the host
     * must equal the default domain host or end with a dot followed by it, ignoring case.
     */
    private boolean isDefaultDomainUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String base = AppFacade.instance().getHostHelper().getDefaultDomainHost();
        if (host == null || base == null) {
            return false;
        }
        String defaultHost = Uri.parse(base).getHost();
        if (defaultHost == null) {
            defaultHost = base;
        }
        host = host.toLowerCase();
        defaultHost = defaultHost.toLowerCase();
        return host.equals(defaultHost) || host.endsWith("." + defaultHost);
    }
    
    /**
     * Any action other than WEIXIN_FRIEND goes to the timeline share; handleUrlScheme only passes
     * the two Weixin actions.
     */
    private void shareToWeixin(ShareAction shareType, String shareUrl, String shareContent, String shareImg) {
        if (shareType == ShareAction.WEIXIN_FRIEND) {
            // 微信好友
            PromotionShareController.shareToWeixinFriendWithTransId(this, shareUrl, shareContent, shareImg);
        } else {
            // 微信朋友圈
            PromotionShareController.shareToWeixinTimelineeWithTransId(this, shareUrl, shareContent, shareImg);
        }
    }
    
    @Override
    protected String getUrl() {
        // Returns null when the activity was started without a url extra.
        if (url == null) {
            url = getIntent().getStringExtra("url");
        }
        
        return url;
    }
}
