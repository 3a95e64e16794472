// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.api.a.e = IWeiboShareAPI): c() registers
// the app, a() tells whether the Weibo app is installed, b() its supported API level, a(f) sends a share.
package com.sina.weibo.sdk.api.a;

public interface e {

    boolean c();

    boolean a();

    int b();

    boolean a(f request);
}
