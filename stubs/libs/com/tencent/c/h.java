// Stand-in for the Tencent QQ Connect open SDK (ProGuard name com.tencent.c.h, the "can share to QQ" check): true only when
// the QQ app is installed.
package com.tencent.c;

import android.app.Activity;
import android.content.pm.PackageManager;

public class h {

    public static boolean a(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
