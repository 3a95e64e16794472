// Stand-in for the Tencent QQ Connect open SDK (ProGuard name com.tencent.connect.b.d = QQAuth): a(appId, context) creates
// it, a() gives its token.
package com.tencent.connect.b;

import android.content.Context;

public class d {

    private final QQToken token;

    private d(String appId) {
        token = new QQToken(appId);
    }

    public static d a(String appId, Context context) {
        return new d(appId);
    }

    public QQToken a() {
        return token;
    }
}
