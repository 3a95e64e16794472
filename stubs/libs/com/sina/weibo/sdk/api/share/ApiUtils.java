// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.ApiUtils): facts about the installed Weibo app
// (queryWeiboInfo) and its signature check (validateWeiboSign).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApiUtils {

    /** Installed Weibo app info: its package name. */
    public static class WeiboInfo {
        public String packageName;
    }

    public static WeiboInfo queryWeiboInfo(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        WeiboInfo info = new WeiboInfo();
        info.packageName = "com.sina.weibo";
        return info;
    }

    public static boolean validateWeiboSign(Context context, String packageName) {
        return packageName != null;
    }
}
