// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.a.a_2 = WeiboException).
package com.sina.weibo.sdk.a;

public class a_2 extends RuntimeException {

    public a_2(String message) {
        super(message);
    }
}
