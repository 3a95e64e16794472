// Stand-in for the Tencent QQ Connect open SDK (com.tencent.connect.auth.QQToken): the app id a share is made for.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
