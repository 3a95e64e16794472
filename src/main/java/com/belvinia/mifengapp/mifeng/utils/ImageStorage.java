/*
 * Finds or creates a public folder for saving pictures and builds image files inside it, using the
 * external storage root whenever that folder cannot be used.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ImageStorage {
    /**
     * 获取图片路径
     *
     * @return 图片存储所在的目录
     */
    public static File getImageDir() {
        File outDir = null;
        // Below API 8 the public Pictures directory call is not used, so the storage root is taken
        // directly.
        if (Build.VERSION.SDK_INT < 8) {
            outDir = Environment.getExternalStorageDirectory();
        } else {
            outDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        }

        if (outDir == null) {
            outDir = Environment.getExternalStorageDirectory();
        } else {
            // Subfolder under Pictures; a plain file with this name is deleted so the folder can
            // be created.
            outDir = new File(outDir, "xinlanedit");
            if (!outDir.isDirectory()) {
                if (outDir.isFile()) {
                    outDir.delete();
                }

                if (!outDir.mkdirs()) {
                    // Falls back to the storage root when the folder cannot be created.
                    outDir = Environment.getExternalStorageDirectory();
                }
            }
        }

        return outDir;
    }

    /**
     * 获取一个可用的File
     */
    public static File createImageFile() {
        // Name is "tietu" plus the current millisecond count plus ".png", so two calls within the
        // same millisecond get the same file.
        return getImageFile("tietu" + System.currentTimeMillis() + ".png");
    }

    /**
     * 构建File
     */
    public static File getImageFile(String fileName) {
        File file = null;
        File saveDir = getImageDir();
        // Returns null when the chosen directory does not exist, so callers must check for null.
        if (saveDir != null && saveDir.exists()) {
            file = new File(saveDir, fileName);
        }
        return file;
    }
}
