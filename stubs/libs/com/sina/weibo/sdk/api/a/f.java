// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.api.a.f = SendMultiMessageToWeiboRequest):
// transaction id (a) and message (b).
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.a_2;

public class f {

    public String a;
    public a_2 b;
}
