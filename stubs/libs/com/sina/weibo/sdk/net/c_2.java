// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.net.c_2 = RequestListener): a(exception) on
// failure, b(body) on success.
package com.sina.weibo.sdk.net;

public interface c_2 {

    void a(com.sina.weibo.sdk.a.a_2 e);

    void b(String response);
}
