// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.RequestListener): onWeiboException(exception) on
// failure, onComplete(body) on success.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onWeiboException(WeiboException e);

    void onComplete(String response);
}
