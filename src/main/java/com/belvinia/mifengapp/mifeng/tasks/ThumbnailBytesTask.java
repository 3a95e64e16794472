/*
 * Produces JPEG bytes of a small thumbnail for an image path. prepareFile resolves the file the
 * way ImageCacheTask does and decodes it down-sampled toward 80 pixels. When no local file is
 * resolved, it loads the image through ImageLoader and scales it to 80x80 instead. The result is
 * compressed to JPEG, and readBytes returns those bytes in place of the file contents.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailBytesTask extends ImageCacheTask {

	private int thumbnailSize = 80;

	private byte[] jpegBytes;

	@Override
	public File prepareFile() {
		File file = super.prepareFile();
		if (file != null) {
			storeJpeg(decodeSampled(file.getPath(), thumbnailSize));
		} else {
			// Scaling straight to a square ignores the aspect ratio; this path runs only when no
			// file was resolved.
			storeJpeg(Bitmap.createScaledBitmap(ImageLoader.getInstance().loadImageSync(path),
					thumbnailSize, thumbnailSize, true));
		}
		return file;
	}

	public ThumbnailBytesTask(Activity activity) {
		super(activity);
	}

	private void storeJpeg(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		jpegBytes = os.toByteArray();
	}

	private Bitmap decodeSampled(String source, int minWidth) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(source);
			// The whole file is read into memory once, so both decode passes reuse the same bytes.
			byte[] bytes = IOUtils.toByteArray(in);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// The same value is passed for width and height, so the sample size aims at 80 in both
			// directions.
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, minWidth,
					minWidth);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
			// A file that cannot be read leaves the result null.
			logger.debug("Fail to decode file: " + source);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return bitmap;
	}

	@Override
	public byte[] readBytes(File file) {
		// Falls back to the file's own bytes only while no thumbnail has been produced.
		return jpegBytes == null ? super.readBytes(file) : jpegBytes;
	}

}
