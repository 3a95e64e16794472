// Stand-in for the ImageEditor library (siwangqishiq, com.xinlan.imageeditlibrary, as the app changed it): ImageSizeUtils.isWithinLimit(file), true when a
// file can be uploaded as it is (at most UPLOAD_LIMIT_BYTES), false when it should be compressed first.
package com.xinlan.imageeditlibrary.editimage.utils;

import java.io.File;

public class ImageSizeUtils {

    public static final long UPLOAD_LIMIT_BYTES = 2L * 1024 * 1024;

    public static boolean isWithinLimit(File file) {
        return file != null && file.length() <= UPLOAD_LIMIT_BYTES;
    }
}
