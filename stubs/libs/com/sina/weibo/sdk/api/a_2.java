// Stand-in for the Sina Weibo SDK (ProGuard name com.sina.weibo.sdk.api.a_2 = WeiboMultiMessage): text (a) and
// image (b) of one share.
package com.sina.weibo.sdk.api;

public class a_2 {

    public TextObject a;
    public ImageObject b;
}
