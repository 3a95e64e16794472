/*
 * Sends text, optionally with an image given as a file path or a Bitmap, to the Sina Weibo app
 * through the Weibo share SDK, and builds length-limited post text. Each share call first
 * recreates and registers the API object, then runs isWeiboAvailable. That check shows a toast and
 * stops the share when the app is missing, fails its signature check or is too old. The message is
 * a WeiboMultiMessage with a TextObject and an optional ImageObject, sent with the current time in
 * milliseconds as its transaction string.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.ApiUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaWeiboShareHelper {

    /**
     * Replaced with a new instance on every share call.
     */
    private IWeiboShareAPI weiboShareAPI;

    private void initWeiboShareAPI(Activity activity) {
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_SINA_WEIBO_APP_KEY", false);
        weiboShareAPI.registerApp();
    }

    /**
     * Dereferences weiboShareAPI, which only initWeiboShareAPI sets, so it must run after
     * initialization; both share methods do this first.
     */
    public boolean isWeiboAvailable(Activity activity) {
        boolean isAvailable = false;
        // When registration succeeds, the install and signature checks are skipped and only the
        // API level is checked. When it fails and the app is missing, the toast depends on whether
        // the com.sina.weibopro package is present, and false is returned either way.
        if (!weiboShareAPI.registerApp()) {
            if (!weiboShareAPI.isWeiboAppInstalled()) {
                try {
                    activity.getPackageManager().getPackageInfo("com.sina.weibopro", PackageManager.GET_ACTIVITIES);
                    ToastHelper.showToast(activity, R.string.toast_weibo_pro_not_supported, Toast.LENGTH_SHORT);
                } catch (PackageManager.NameNotFoundException e) {
                    ToastHelper.showToast(activity, R.string.toast_weibo_not_installed, Toast.LENGTH_SHORT);
                }
                return isAvailable;
            } else {
                // The app is installed but registration failed, so the app must return its info
                // and pass the signature check for its package; either failure returns false.
                ApiUtils.WeiboInfo authInfo = ApiUtils.queryWeiboInfo(activity);
                if (authInfo == null) {
                    ToastHelper.showToast(activity, R.string.toast_check_weibo_failed, Toast.LENGTH_SHORT);
                    return isAvailable;
                }
                if (!ApiUtils.validateWeiboSign(activity, authInfo.packageName)) {
                    ToastHelper.showToast(activity, R.string.toast_weibo_not_valid, Toast.LENGTH_SHORT);
                    return isAvailable;
                }
            }
        }

        // Every path that reaches here compares the supported API level against a fixed minimum;
        // below it a toast is shown and false is returned.
        if (weiboShareAPI.getWeiboAppSupportAPI() < 10351) {
            ToastHelper.showToast(activity, R.string.toast_weibosdk_not_support, Toast.LENGTH_SHORT);
        } else {
            isAvailable = true;
        }

        return isAvailable;
    }

    public void share(Activity activity, String url, String text) {
        initWeiboShareAPI(activity);
        if (!isWeiboAvailable(activity)) return;
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;
        // A null url sends text only; otherwise the value goes to imagePath, a local image path,
        // not a link.
        if (url != null) {
            ImageObject imgObj = new ImageObject();
            imgObj.imagePath = url;
            message.imageObject = imgObj;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        weiboShareAPI.sendRequest(request);
    }

    public void share(Activity activity, Bitmap bitmap, String text) {
        initWeiboShareAPI(activity);
        if (!isWeiboAvailable(activity)) return;
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;
        if (bitmap != null) {
            ImageObject imgObj = new ImageObject();
            imgObj.setImageObject(bitmap);
            message.imageObject = imgObj;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        weiboShareAPI.sendRequest(request);
    }

    public static String generateContent(Activity activity, String url, String content, int contentFormatRes) {
        // Passes the digest, capped at 160, and the url as the resource's first and second format
        // arguments.
        return activity.getString(contentFormatRes, getContentDigest(content, 160), url);
    }

    // Truncates content so that ASCII chars count 1 and other chars count 2 towards the limit.
    public static String getContentDigest(String content, int limit) {
        StringBuilder contentBuilder = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < content.length(); i++) {
            int codePoint;
            // The weight comes from the first char unit only. A surrogate pair starts with a high
            // surrogate above 0x80, so it weighs 2 per unit, 4 in total after multiplying by
            // charCount.
            if (content.charAt(i) < 0x80) {
                codePoint = 1;
            } else {
                codePoint = 2;
            }
            int charCount = Character.charCount(content.codePointAt(i));
            // Stops at the first code point that would exceed the limit, so a pair is never split.
            // For "ab中文" with limit 5: a makes 1, b makes 2, 中 makes 4, and 文 would make 6, so the
            // loop ends with "ab中".
            if ((sum + codePoint * charCount) > limit) {
                break;
            }
            contentBuilder.append(content, i, i + charCount);
            sum += codePoint * charCount;
            // Skips the low surrogate of a pair, since the loop header adds one more.
            i += charCount - 1;
        }

        // Comparing char lengths detects truncation: "ab中" (3) is shorter than "ab中文" (4), giving
        // "ab中...". The dots go beyond the limit, and empty content returns an empty string.
        if (content.length() > contentBuilder.length()) {
            contentBuilder.append("...");
        }

        return contentBuilder.toString();
    }
}
