// Stand-in for the ImageEditor library (siwangqishiq, com.xinlan.imageeditlibrary, as the app changed it): ImageFileUtils.
// isGif(file) tells whether a file is a GIF (by its "GIF8" header); isFileTooBig(path) whether the image file is too
// large to publish (over MAX_PUBLISH_BYTES). The app also called these two by the ProGuard name editimage.f.b_2, as
// b(File) and b(String).
package com.xinlan.imageeditlibrary.editimage.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtils {

    public static final long MAX_PUBLISH_BYTES = 20L * 1024 * 1024;

    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isFileTooBig(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > MAX_PUBLISH_BYTES;
    }
}
