// Stand-in for the Tencent QQ Connect open SDK (com.tencent.connect.auth.QQAuth): createInstance(appId, context)
// creates it, getQQToken() gives its token.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
