/*
 * Posts shares through the Tencent QQ SDK, either to a QQ chat or to Qzone, with the image given
 * as a remote URL or a local file. Each of the four share methods first checks availability and
 * shows a toast instead of sharing when the check fails. Otherwise it fills a Bundle with title,
 * target link, summary and image, then builds a share object with a token from QQAuth. Every share
 * starts with the one listener cached in the singleton.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.tencent.c.h;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QQShareHelper {
    protected final static Logger logger = LoggerFactory.getLogger(QQShareHelper.class);
    /**
     * Passed to QQAuth.createInstance on each share call to get the token.
     */
    private final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private final static String LOGO_URL = "http://cdn.example/resources/logo/app_logo_share_to_qq_v2.jpg";

    /**
     * Created on the first getHelper call and returned on every later one.
     */
    private static QQShareHelper helper;
    /**
     * Built once by getQQConnectListener, then handed to every share call.
     */
    private IUiListener qqConnectListener;

    private QQShareHelper() {
    }

    public static QQShareHelper getHelper() {
        if (helper == null) {
            helper = new QQShareHelper();
        }
        return helper;
    }

    public boolean isShareAvailable(Activity activity) {
        return h.a(activity);
    }

    public void shareToQQ(String imageUrl, String title, String url, String content, Activity activity) {
        if (!isShareAvailable(activity)) {
            // The 0 is Toast.LENGTH_SHORT, the constant the listener below names directly.
            ToastHelper.showToast(activity, R.string.toast_qq_not_supported, 0);
            return;
        }

        Bundle params = new Bundle();

        params.putString("title", title);//标题
        // A null image URL leaves the key out of the bundle entirely.
        if (imageUrl != null) {
            params.putString("imageUrl", imageUrl);
        }

        params.putString("targetUrl", url);//目标地址
        params.putString("summary", content);//分享内容

        // Both QQ overloads set the same req_type and cflag; they differ only in the image key.
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);

        // A new QQAuth instance and share object are made on every call; only the listener is
        // reused.
        QQShare qqShare = new QQShare(activity, QQAuth.createInstance(QQ_APP_ID, activity.getApplicationContext()).getQQToken());
        qqShare.shareToQQ(activity, params, getQQConnectListener());
    }

    public void shareToQQ(File image, String title, String url, String content, Activity activity) {
        if (!isShareAvailable(activity)) {
            ToastHelper.showToast(activity, R.string.toast_qq_not_supported, 0);
            return;
        }

        Bundle params = new Bundle();

        params.putString("title", title);//标题
        if (image != null) {
            // A local file is passed as its absolute path under imageLocalUrl, not imageUrl.
            params.putString("imageLocalUrl", image.getAbsolutePath());
        }

        params.putString("targetUrl", url);//目标地址
        params.putString("summary", content);//分享内容

        params.putInt("req_type", 1);
        params.putInt("cflag", 2);

        QQShare qqShare = new QQShare(activity, QQAuth.createInstance(QQ_APP_ID, activity.getApplicationContext()).getQQToken());
        qqShare.shareToQQ(activity, params, getQQConnectListener());
    }

    public void shareToQzone(File image, String title, String url, String content, Activity activity) {
        if (!isShareAvailable(activity)) {
            ToastHelper.showToast(activity, R.string.toast_qq_not_supported, 0);
            return;
        }

        Bundle params = new Bundle();

        params.putString("title", title);//标题

        // Qzone takes its images as a list. A null image gives an empty list under imageUrl, not a
        // missing key.
        ArrayList<String> list = new ArrayList<String>();
        if (image != null) {
            list.add(image.getAbsolutePath());
        }
        params.putStringArrayList("imageUrl", list);

        params.putString("targetUrl", url);//目标地址
        params.putString("summary", content);//分享内容

        // Unlike the QQ overloads, the Qzone shares set no cflag.
        params.putInt("req_type", 1);

        QzoneShare qZoneShare = new QzoneShare(activity, QQAuth.createInstance(QQ_APP_ID, activity.getApplicationContext()).getQQToken());
        qZoneShare.shareToQzone(activity, params, getQQConnectListener());
    }

    public void shareToQzone(String icon, String title, String url, String content, Activity activity) {
        if (!isShareAvailable(activity)) {
            ToastHelper.showToast(activity, R.string.toast_qq_not_supported, 0);
            return;
        }

        Bundle params = new Bundle();

        params.putString("title", title);//标题

        ArrayList<String> list = new ArrayList<String>();
        // Here the list holds the icon string itself, not a file path.
        if (icon != null) {
            list.add(icon);
        }
        params.putStringArrayList("imageUrl", list);

        params.putString("targetUrl", url);//目标地址
        params.putString("summary", content);//分享内容

        params.putInt("req_type", 1);

        QzoneShare qZoneShare = new QzoneShare(activity, QQAuth.createInstance(QQ_APP_ID, activity.getApplicationContext()).getQQToken());
        qZoneShare.shareToQzone(activity, params, getQQConnectListener());
    }

    public IUiListener getQQConnectListener() {
        if (qqConnectListener == null) {
            // Completion and cancel are ignored; only an error logs its message and shows a toast.
            qqConnectListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                    logger.error(uiError.errorMessage);
                    // The toast uses the application instance rather than an activity, since this
                    // one cached listener serves shares from any activity.
                    ToastHelper.showToast(MainApplication.getInstance(), R.string.toast_share_to_qq_qzone_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            };
        }
        return qqConnectListener;
    }
}
