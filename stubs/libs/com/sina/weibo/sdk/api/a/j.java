// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.api.a.j = WeiboShareSDK): no Weibo app runs
// here, so the API reports it as not installed and sends nothing.
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class j {

    public static e a(final Context context, String appKey, boolean needDownloadWeibo) {
        return new e() {
            @Override
            public boolean c() {
                return a();
            }

            @Override
            public boolean a() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ex) {
                    return false;
                }
            }

            @Override
            public int b() {
                return a() ? 10351 : -1;
            }

            @Override
            public boolean a(f request) {
                return false;
            }
        };
    }
}
