// Stand-in for the ImageEditor library (siwangqishiq, com.xinlan.imageeditlibrary, as the app changed it): ImageFileUtils.isFileTooBig(path), the same size
// limit as the publish check.
package com.xinlan.imageeditlibrary.editimage.utils;

public class ImageFileUtils {

    public static boolean isFileTooBig(String path) {
        return com.xinlan.imageeditlibrary.editimage.f.b_2.b(path);
    }
}
