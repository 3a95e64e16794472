// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): the app key, read from the manifest meta-data.
package com.tencent.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppKeyProvider {

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("TA_APPKEY");
        } catch (Exception e) {
            return null;
        }
    }
}
