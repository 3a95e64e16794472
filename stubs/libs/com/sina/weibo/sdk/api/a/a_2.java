// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.api.a.a_2 = ApiUtils): facts about the
// installed Weibo app (a) and its signature check (b).
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {

    /** Installed Weibo app info: its package name. */
    public static class a_3 {
        public String a;
    }

    public static a_3 a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        a_3 info = new a_3();
        info.a = "com.sina.weibo";
        return info;
    }

    public static boolean b(Context context, String packageName) {
        return packageName != null;
    }
}
