package com.belvinia.mifengapp.mifeng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding images at the size they are shown, turned upright by their EXIF orientation,
 * recompressing them for upload, and sizing the views that show them.
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 85;

    private BitmapUtils() {
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The EXIF orientation tag of the JPEG at path (ExifInterface.ORIENTATION_*), NORMAL when it has
     * none or can't be read.
     */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static int rotationDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes path sampled down so its (upright) width stays at least maxWidth, without scaling
     * exactly; null when it can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth) {
        if (path == null) {
            return null;
        }
        int degrees = rotationDegrees(getExifOrientation(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int uprightWidth = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int uprightHeight = degrees % 180 == 0 ? options.outHeight : options.outWidth;
        int reqHeight = maxWidth > 0 ? (int) ((long) uprightHeight * maxWidth / uprightWidth) : 0;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = calculateInSampleSize(
                withSize(degrees % 180 == 0 ? options.outWidth : options.outHeight,
                        degrees % 180 == 0 ? options.outHeight : options.outWidth),
                maxWidth, reqHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        return rotate(bitmap, degrees);
    }

    private static BitmapFactory.Options withSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    /**
     * Decodes path upright, scaled down to maxWidth when wider; null when it can't be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth) {
        Bitmap bitmap = decodeSampledBitmap(path, maxWidth);
        if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, height), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap loadScaledBitmap(String path, int maxWidth) {
        return decodeScaledBitmap(path, maxWidth);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The image at path, upright and at most maxWidth wide, as a JPEG file in the cache directory.
     */
    public static File compressImage(Context context, String path, int maxWidth) throws IOException {
        Bitmap bitmap = decodeScaledBitmap(path, maxWidth);
        if (bitmap == null) {
            throw new IOException("Can not decode image: " + path);
        }
        File file = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    public static File compressImage(String path, int maxWidth) throws IOException {
        return compressImage(MainApplication.getInstance(), path, maxWidth);
    }

    public static File compressImageToFile(Context context, String path, int maxWidth) throws IOException {
        return compressImage(context, path, maxWidth);
    }

    /**
     * Sizes container to the image's aspect ratio, scaled into maxWidth x maxHeight and kept at
     * least minWidth x minHeight.
     */
    public static void layoutImageContainer(View container, int width, int height, int maxWidth, int maxHeight,
                                            int minWidth, int minHeight) {
        int w = width > 0 ? width : minWidth;
        int h = height > 0 ? height : minHeight;
        float scale = 1f;
        if (w > maxWidth || h > maxHeight) {
            scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        } else if (w < minWidth && h < minHeight) {
            scale = Math.min((float) minWidth / w, (float) minHeight / h);
        }
        int layoutWidth = Math.min(maxWidth, Math.max(minWidth, Math.round(w * scale)));
        int layoutHeight = Math.min(maxHeight, Math.max(minHeight, Math.round(h * scale)));
        setSize(container, layoutWidth, layoutHeight);
    }

    /**
     * Sizes view to layoutWidth x layoutHeight (no larger than displayWidth x displayHeight when
     * those are set); an ImageView shows the image cropped to fill it.
     */
    public static void resizeImageView(View view, int imageWidth, int imageHeight, int layoutWidth, int layoutHeight,
                                       int displayWidth, int displayHeight) {
        int width = layoutWidth > 0 ? layoutWidth : imageWidth;
        int height = layoutHeight > 0 ? layoutHeight : imageHeight;
        if (displayWidth > 0 && width > displayWidth) {
            width = displayWidth;
        }
        if (displayHeight > 0 && height > displayHeight) {
            height = displayHeight;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        setSize(view, width, height);
    }

    private static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
