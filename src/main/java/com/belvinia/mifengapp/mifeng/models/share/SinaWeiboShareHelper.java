package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a.a_2;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.j;

public class SinaWeiboShareHelper {

    private e weiboShareAPI;

    private void initWeiboShareAPI(Activity activity) {
        weiboShareAPI = j.a(activity, "YOUR_SINA_WEIBO_APP_KEY", false);
        weiboShareAPI.c();
    }

    public boolean isWeiboAvailable(Activity activity) {
        boolean isAvailable = false;
        if (!weiboShareAPI.c()) {
            if (!weiboShareAPI.a()) {
                try {
                    activity.getPackageManager().getPackageInfo("com.sina.weibopro", PackageManager.GET_ACTIVITIES);
                    ToastHelper.showToast(activity, R.string.toast_weibo_pro_not_supported, Toast.LENGTH_SHORT);
                } catch (PackageManager.NameNotFoundException e) {
                    ToastHelper.showToast(activity, R.string.toast_weibo_not_installed, Toast.LENGTH_SHORT);
                }
                return isAvailable;
            } else {
                a_2.a_3 authInfo = a_2.a(activity);
                if (authInfo == null) {
                    ToastHelper.showToast(activity, R.string.toast_check_weibo_failed, Toast.LENGTH_SHORT);
                    return isAvailable;
                }
                if (!a_2.b(activity, authInfo.a)) {
                    ToastHelper.showToast(activity, R.string.toast_weibo_not_valid, Toast.LENGTH_SHORT);
                    return isAvailable;
                }
            }
        }

        if (weiboShareAPI.b() < 10351) {
            ToastHelper.showToast(activity, R.string.toast_weibosdk_not_support, Toast.LENGTH_SHORT);
        } else {
            isAvailable = true;
        }

        return isAvailable;
    }

    public void share(Activity activity, String url, String text) {
        initWeiboShareAPI(activity);
        if (!isWeiboAvailable(activity)) return;
        com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();
        TextObject textObject = new TextObject();
        textObject.g = text;
        message.a = textObject;
        if (url != null) {
            ImageObject imgObj = new ImageObject();
            imgObj.h = url;
            message.b = imgObj;
        }
        f request = new f();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = message;
        weiboShareAPI.a(request);
    }

    public void share(Activity activity, Bitmap bitmap, String text) {
        initWeiboShareAPI(activity);
        if (!isWeiboAvailable(activity)) return;
        com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();
        TextObject textObject = new TextObject();
        textObject.g = text;
        message.a = textObject;
        if (bitmap != null) {
            ImageObject imgObj = new ImageObject();
            imgObj.a(bitmap);
            message.b = imgObj;
        }
        f request = new f();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = message;
        weiboShareAPI.a(request);
    }

    public static String generateContent(Activity activity, String url, String content, int contentFormatRes) {
        return activity.getString(contentFormatRes, getContentDigest(content, 160), url);
    }

    // Truncates content so that ASCII chars count 1 and other chars count 2 towards the limit.
    public static String getContentDigest(String content, int limit) {
        StringBuilder contentBuilder = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < content.length(); i++) {
            int codePoint;
            if (content.charAt(i) < 0x80) {
                codePoint = 1;
            } else {
                codePoint = 2;
            }
            int charCount = Character.charCount(content.codePointAt(i));
            if ((sum + codePoint * charCount) > limit) {
                break;
            }
            contentBuilder.append(content, i, i + charCount);
            sum += codePoint * charCount;
            i += charCount - 1;
        }

        if (content.length() > contentBuilder.length()) {
            contentBuilder.append("...");
        }

        return contentBuilder.toString();
    }
}
