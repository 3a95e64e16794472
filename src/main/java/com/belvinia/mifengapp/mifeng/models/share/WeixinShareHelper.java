/*
 * Sends web-page shares to WeChat chats or the timeline through the WeChat open SDK, from one
 * lazily created instance registered with the application context. Each public share method checks
 * availability, which shows a toast on failure, and replaces a zero transaction with the current
 * time. It then builds a WXMediaMessage whose media is a WXWebpageObject holding the URL. Friend
 * shares may append the stored phone number as a pno parameter; timeline shares never do.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinShareHelper {

    private static WeixinShareHelper helper;

    private IWXAPI weixinApi;

    private WeixinShareHelper() {
        weixinApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), "YOUR_WEIXIN_APP_ID", true);
        weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    /**
     * Created on the first call and reused afterwards; nothing here clears the field.
     */
    public static WeixinShareHelper getHelper() {
        if (helper == null) {
            helper = new WeixinShareHelper();
        }
        return helper;
    }

    /**
     * Appends with "&", so the number forms a separate parameter only when url already has a query
     * string. With no stored number, url is returned unchanged.
     */
    public String getWeixinUtmUrl(String url) {
        String phoneNumber = AppFacade.instance().getPreferencesHelper().getPrivate(String.class, "phoneNumber", null);
        if(phoneNumber != null) {

            url = url + "&pno=" + phoneNumber;

        }
        return url;
    }

    public boolean isShareTimelineAvailable() {
        // && short-circuits, so the version toast is shown only after the install check has
        // passed.
        return isWeixinAppInstalled() && isWeixinAvailable();
    }

    public boolean isShareFriendAvailable() {
        return isWeixinAppInstalled();
    }

    private boolean isWeixinAppInstalled() {
        boolean isAvailable = true;
        // Reports WeChat as missing only when registration fails and the app is not installed; a
        // successful registration alone counts as installed.
        if (!weixinApi.registerApp("YOUR_WEIXIN_APP_ID") && !weixinApi.isWXAppInstalled()) {
            ToastHelper.showToast(MainApplication.getInstance(), R.string.toast_weixin_not_installed, Toast.LENGTH_SHORT);
            isAvailable = false;
        }
        return isAvailable;
    }

    // Sharing to the timeline needs at least this WeChat API level.
    private boolean isWeixinAvailable() {
        boolean isAvailable = true;
        if (weixinApi.getWXAppSupportAPI() < 0x21020001) {
            ToastHelper.showToast(MainApplication.getInstance(), R.string.toast_weixin_version_not_support, Toast.LENGTH_SHORT);
            isAvailable = false;
        }
        return isAvailable;
    }

    public void shareToFriend(String url, String title, String content, Bitmap thumb, long transaction) {
        if (!isShareFriendAvailable()) return;
        // 0 means no transaction was given; any other value is kept as the request's transaction
        // id.
        transaction = transaction == 0 ? System.currentTimeMillis() : transaction;
        sendReq(title, content, thumb, SendMessageToWX.Req.WXSceneSession, getWeixinUtmUrl(url), transaction);
    }

    public void shareToFriend(String url, String title, String content, byte[] thumb, long transaction) {
        if (!isShareFriendAvailable()) return;
        transaction = transaction == 0 ? System.currentTimeMillis() : transaction;
        // URLs containing com/share/giftBox/ are sent unchanged and all others get the phone
        // number parameter, whereas the Bitmap overload appends it in every case.
        sendReq(title, content, thumb, SendMessageToWX.Req.WXSceneSession,
                url.indexOf("com/share/giftBox/") == -1 ? getWeixinUtmUrl(url) : url, transaction);
    }

    public void shareToTimeline(String url, String title, String content, byte[] thumb, long transaction) {
        shareToTimeline(url, title, content, thumb, transaction, null);
    }

    public void shareToTimeline(String url, String title, String content, byte[] thumb, long transaction,
                                ShareFailedCallback failedCallback) {
        if (!isShareTimelineAvailable()) {
            // The callback fires only for this availability failure, not for anything that happens
            // after sendReq.
            if (failedCallback != null) failedCallback.onFailed();
            return;
        }
        transaction = transaction == 0 ? System.currentTimeMillis() : transaction;
        sendReq(title, content, thumb, SendMessageToWX.Req.WXSceneTimeline, url, transaction);
    }

    private void sendReq(String title, String content, byte[] bitmap,
                         int scene, String url, long transaction) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = content;
        // This overload passes the thumbnail bytes as given, while the Bitmap overload lets
        // setThumbImage convert the image.
        msg.thumbData = bitmap;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        msg.mediaObject = webpage;
        req.message = msg;
        // The transaction is sent as its decimal string.
        req.transaction = String.valueOf(transaction);
        req.scene = scene;

        weixinApi.sendReq(req);
    }

    private void sendReq(String title, String content, Bitmap bitmap,
                         int scene, String url, long transaction) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(bitmap);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        msg.mediaObject = webpage;
        req.message = msg;
        req.transaction = String.valueOf(transaction);
        req.scene = scene;

        weixinApi.sendReq(req);
    }

    public interface ShareFailedCallback {
        void onFailed();
    }
}
