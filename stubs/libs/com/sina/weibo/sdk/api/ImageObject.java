// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.ImageObject): image of a share, by path (field h) or
// bitmap (a(Bitmap)).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public String h;
    public Bitmap bitmap;

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
