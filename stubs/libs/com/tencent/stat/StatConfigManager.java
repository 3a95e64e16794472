// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): hands out the user info events are stamped with.
package com.tencent.stat;

import android.content.Context;
import android.provider.Settings;

import com.tencent.stat.common.StatUserInfo;

public class StatConfigManager {

    private static StatConfigManager instance;
    private StatUserInfo userInfo;

    public static synchronized StatConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatConfigManager();
        }
        return instance;
    }

    public synchronized StatUserInfo getUserInfo(Context context) {
        if (userInfo == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            userInfo = new StatUserInfo(androidId, androidId, 0);
        }
        return userInfo;
    }
}
