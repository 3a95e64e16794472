// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.ImageObject): image of a share, by path (imagePath) or
// bitmap (setImageObject(Bitmap)).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public String imagePath;
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
