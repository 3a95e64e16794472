/*
 * Composes the header/content/footer share picture as a JPEG for a guidance item, then decodes the
 * saved file scaled to at most 200x200 with its EXIF rotation applied. loadGuidance cancels any
 * run, stores the bitmap and the item, and starts the task; prepareFile then calls
 * composeShareImage in the background. When a file with the same name already exists, it is
 * returned without drawing. decodeScaledBitmap and readExifRotation are static and accept any
 * image path.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageTask extends FileTask {

	private Secret secret;

	private Guidance guidance;

	private Circle circle;

	private Bitmap bitmap;

	@Override
	public File prepareFile() {
		return composeShareImage(bitmap);
	}

	public ShareImageTask(Activity activity) {
		super(activity);
	}

	public void loadGuidance(Guidance guidance, Bitmap bitmap,
			FileCallback listener) {
		cancel();
		this.bitmap = bitmap;
		this.guidance = guidance;
		startWithListener(listener);
	}


    /**
     * Returns the target file. It returns null when the header drawable fails to decode, and the
     * app icon in a temp file when writing or the later decode throws.
     */
    private File composeShareImage(Bitmap adjust) {
        StringBuffer fileName = new StringBuffer();
        if (secret != null) {
            fileName.append(secret.getId());
            fileName.append("_");
            fileName.append(secret.getCommentCount());
            fileName.append("_");
            fileName.append(secret.getLikedCount());
            fileName.append(".jpg");
        } else if (guidance != null) {
            fileName.append(guidance.getId());
            fileName.append(".jpg");
        } else if (circle != null) {
            fileName.append(circle.getId());
            fileName.append(".jpg");
        }
        // The name is the secret id with its comment and like counts if a secret is set; otherwise
        // the guidance id, otherwise the circle id. Each name ends in ".jpg".
        File target = FileHelper.createImageFile(context, fileName.toString());
        if (!target.exists()) {
            Bitmap source = BitmapFactory
                    .decodeResource(getContext().getResources(), R.drawable.share_all_bg_header);
            Bitmap bgBack = BitmapFactory
                    .decodeResource(getContext().getResources(), R.drawable.share_all_bg_footer);
            if (source != null) {
                int sw = source.getWidth();
                int nw = adjust.getWidth();
                int bgwb = bgBack.getWidth();
                int sh = source.getHeight();
                int nh = adjust.getHeight();
                int hbhb = bgBack.getHeight();
                // The height is the sum of the three parts and the width follows the content, so a
                // drawable wider than the content is clipped at the right edge.
                Bitmap newBitmap = Bitmap
                        .createBitmap(nw, sh + nh + hbhb, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(source, 0, 0, null);
                // Fills the gap to the right of a narrower header with white; for example, content
                // 1080 wide and header 720 wide leave a strip 360 wide.
                if (sw < nw) {
                    System.out.println("绘制头");
                    Bitmap t = Bitmap
                            .createBitmap(nw - sw, sh, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(t);
                    canvas2.drawColor(0xffffffff);
                    canvas.drawBitmap(t, sw, 0, null);
                }
                canvas.drawBitmap(adjust, 0, sh, null);
                canvas.drawBitmap(bgBack, 0, sh + nh, null);
                if (bgwb < nw) {
                    System.out.println("绘制");
                    Bitmap t = Bitmap.createBitmap(nw - bgwb, hbhb,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(t);
                    canvas2.drawColor(0xffffffff);
                    canvas.drawBitmap(t, bgwb, sh + nh, null);
                }

                // when decoding succeeds, the decoded bitmap is recycled in place of the composed one
                Bitmap recycled = newBitmap;
                try {
                    FileOutputStream out = new FileOutputStream(target);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // Any exception here, including one from this decode, returns the fallback
                    // icon even though the JPEG has already been written.
                    recycled = decodeScaledBitmap(target.getPath(), 200, 200);
                } catch (Exception e) {
                    return fallbackIcon();
                } finally {
                    if (recycled != null) {
                        recycled.recycle();
                    }
                    // The content bitmap is recycled on every path, so the caller must not draw it
                    // afterwards.
                    adjust.recycle();
                    source.recycle();
                    adjust.recycle();
                    bgBack.recycle();
                }
            } else {
                target = null;
            }
        }
        return target;
    }


	private File fallbackIcon() {
		return AppUtils.saveResourceToTempFile(context, "ico.png", R.drawable.ico);
	}



    /**
     * 根据maxWidth或maxHeight的大小把图片压缩到原比例的合适大小
     * 
     * @param path
     *            文件路径
     * @param maxWidth
     *            压缩后允许的最大宽度
     * @param maxHeight
     *            压缩后允许的最大高度
     */
    public static Bitmap decodeScaledBitmap(String path, float maxWidth,
	    float maxHeight) {
	// The result stays null on every failure, since the bounds-only decode below returns no
	// pixels.
	Bitmap bitmap = null;
	if (maxWidth < 0 || maxHeight < 0)
	    return bitmap;
	try {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // This bounds-only pass fills outWidth and outHeight without allocating the image.
	    options.inJustDecodeBounds = true;
	    bitmap = BitmapFactory.decodeFile(path, options);
	    options.inJustDecodeBounds = false;

	    int srcWidth = options.outWidth;
	    int srcHeight = options.outHeight;
            float scale = 1.0f;
	    // Example with a 200x200 limit: a 1000x600 file gives scaleX 5 and scaleY 3, so
	    // inSampleSize is 5 and scale is min(0.2*5, 0.333*5) = 1.0. A file within both limits
	    // keeps scale 1 and no sampling.
	    if (srcWidth > maxWidth || srcHeight > maxHeight) {
			int scaleX = (int) (srcWidth / maxWidth);
			int scaleY = (int) (srcHeight / maxHeight);
		options.inSampleSize = Math.max(scaleX, scaleY);
		if (options.inSampleSize == 0) {
		    scale = Math.min(maxWidth / srcWidth,
			    maxHeight / srcHeight);
		} else {
		    scale = Math.min(maxWidth / srcWidth
			    * options.inSampleSize, maxHeight
			    / srcHeight
			    * options.inSampleSize);
		}
	    }

	    Bitmap src = BitmapFactory.decodeFile(path, options);
	    Matrix matrix = new Matrix();
	    // The rotation is set first and the scale is appended after it, so the matrix rotates and
	    // then scales.
	    matrix.setRotate(readExifRotation(path));
	    matrix.postScale(scale, scale);
	    bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
		    src.getHeight(), matrix, true);
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	return bitmap;
    }
    
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Every other value, including
	 * mirrored orientations, and any read failure give 0.
	 */
	public static int readExifRotation(String imagePath) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break; 
	 
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break; 
	 
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break; 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

}
