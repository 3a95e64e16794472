// Stand-in for the Banner library (youth5201314, com.youth.banner.loader.ImageLoader): the app's loader of one
// banner image into a page view, with the View-typed signature the app overrides.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);

    public View createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
