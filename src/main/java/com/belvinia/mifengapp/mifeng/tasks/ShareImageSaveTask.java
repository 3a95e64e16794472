/*
 * Builds a share picture by stacking a header drawable, the given bitmap and a footer drawable,
 * and saves the result as a JPEG. loadSecret or loadGuidance cancels any run, stores the bitmap
 * and the item, and starts the task; prepareFile then calls writeShareImage in the background. The
 * file name comes from the item, so when a file with that name already exists it is returned
 * without drawing again. The bitmap passed in is recycled after drawing.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageSaveTask extends FileTask {

	private Secret secret;

	private Guidance guidance;

	private Circle circle;

	private Bitmap bitmap;

	@Override
	public File prepareFile() {
		return writeShareImage(bitmap);
	}

	public ShareImageSaveTask(Activity activity) {
		super(activity);
	}

	public void loadSecret(Secret secret, Bitmap bitmap, FileCallback listener) {
		cancel();
		this.bitmap = bitmap;
		this.secret = secret;
		startWithListener(listener);
	}

	public void loadGuidance(Guidance guidance, Bitmap bitmap,
			FileCallback listener) {
		cancel();
		this.bitmap = bitmap;
		// Clearing secret lets the guidance name be used, because secret is checked first when
		// naming.
		this.secret = null;
		this.guidance = guidance;
		startWithListener(listener);
	}

	/**
	 * 画图并写到新文件
	 */
	private File writeShareImage(Bitmap bitmap) {
		// A secret's name includes its comment and like counts, e.g. "42_3_10.jpg", so a changed
		// count yields a new file instead of reusing an older picture.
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
		File target = FileHelper.createImageFile(context, fileName.toString());
		if (!target.exists()) {
			Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_all_bg_header);
			Bitmap bgBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_all_bg_footer);
			if (source != null) {
				int sw = source.getWidth();
				int nw = bitmap.getWidth();
				int bgwb = bgBack.getWidth();
				int sh = source.getHeight();
				int nh = bitmap.getHeight();
				int hbhb = bgBack.getHeight();
				// The canvas is as wide as the content bitmap and as tall as all three parts; for
				// example, a header of 200, content of 900 and footer of 150 give 1250.
				Bitmap newBitmap = Bitmap.createBitmap(nw, sh + nh + hbhb,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(source, 0, 0, null);
				// With a 720-wide header over 1080-wide content, a white strip 360 wide and
				// header-high is drawn at x=720 to fill the right side.
				if (sw < nw) {
					System.out.println("绘制头");
					Bitmap t = Bitmap.createBitmap(nw - sw, sh,
							Bitmap.Config.ARGB_8888);
					Canvas canvas2 = new Canvas(t);
					canvas2.drawColor(0xffffffff);
					canvas.drawBitmap(t, sw, 0, null);
				}
				canvas.drawBitmap(bitmap, 0, sh, null);
				canvas.drawBitmap(bgBack, 0, sh + nh, null);
				// The footer row gets the same white padding, starting at y = sh + nh.
				if (bgwb < nw) {
					System.out.println("绘制");
					Bitmap t = Bitmap.createBitmap(nw - bgwb, hbhb,
							Bitmap.Config.ARGB_8888);
					Canvas canvas2 = new Canvas(t);
					canvas2.drawColor(0xffffffff);
					canvas.drawBitmap(t, bgwb, sh + nh, null);
				}
				try {
					FileOutputStream os = FileUtils.openOutputStream(target);
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				} catch (IOException e) {
					// A write failure returns the app icon saved as a temp file, and the finally
					// block still runs.
					return fallbackIcon();
				} finally {
					// These recycles run on every path out of the try, so the caller must not use
					// its bitmap after the task runs.
					newBitmap.recycle();
					bitmap.recycle();
					source.recycle();
					bitmap.recycle();
					bgBack.recycle();
				}
			} else {
				// No file is written and null is returned when the header drawable could not be
				// decoded.
				target = null;
			}
		}
		return target;
	}

	private File fallbackIcon() {
		return AppUtils.saveResourceToTempFile(context, "ico.png", R.drawable.ico);
	}
}
