// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest): transaction id
// and message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
