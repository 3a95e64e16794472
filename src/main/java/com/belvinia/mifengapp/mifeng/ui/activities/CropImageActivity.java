/*
 * Lets the user crop an image file and returns the saved crop's path to the caller under request
 * code 4. start passes the source path and, optionally, a crop rectangle size. onCreate applies
 * that size only when both values are positive, then loads a scaled bitmap in the background into
 * CropImageView. Pressing choose runs SaveImageTask, which writes the cropped bitmap as a JPEG
 * into FileHelper's media directory, puts its path in the "path" result extra and finishes. A
 * failed load closes the activity, while a failed save only shows a toast and leaves the screen
 * open.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.tasks.LoggingAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.widgets.CropImageView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CropImageActivity extends BaseMimiActivity
{
	private CropImageView cropImageView;

	private String path;

	/**
	 * Zero when the two-argument start was used, since getInt defaults to 0; the view's own
	 * rectangle is then left unchanged.
	 */
	private int rectWidth;

	private int rectHeight;

	private SaveImageTask saveTask;

	public static void start(Activity activity, String originPath)
	{
		// Request code 4 is how the caller's onActivityResult recognises this result.
		activity.startActivityForResult(createIntent(activity, originPath), 4);
	}

	public static void start(Activity activity, String originPath, int rectWidth, int rectHeight)
	{
		Intent intent = createIntent(activity, originPath);
		intent.putExtra("rectWidth", rectWidth);
		intent.putExtra("rectHeight", rectHeight);
		activity.startActivityForResult(intent, 4);
	}

	private static Intent createIntent(Activity activity, String originPath)
	{
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra("path", originPath);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		Bundle arguments = getIntent().getExtras();
		// Both start helpers put "path", so the extras are present when the activity is launched
		// through them.
		path = arguments.getString("path");
		rectWidth = arguments.getInt("rectWidth");
		rectHeight = arguments.getInt("rectHeight");

		if (rectWidth > 0 && rectHeight > 0)
		{
			cropImageView.setFloatRecSize(rectWidth, rectHeight);
		}
		new LoadBitmapTask(this).execute();
	}

	public void clickOnCancel(View view)
	{
		finish();
	}

	public void clickOnChoose(View view)
	{
		// The task is created once and kept in saveTask; later clicks execute that same instance.
		if (saveTask == null)
		{
			saveTask = new SaveImageTask(this);
		}
		saveTask.execute();
	}

	private class LoadBitmapTask extends LoggingAsyncTask
	{
		private ProgressingDialog progressDialog;

		protected LoadBitmapTask(Context context)
		{
			super(context);
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressingDialog(context);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{
					// Dismissing the progress dialog, for example with back, calls cancel() on the
					// load task.
					cancel();
				}
			});
			progressDialog.show();
		}

		@Override
		public Object call()
		{
			return loadBitmap();
		}

		public Bitmap loadBitmap()
		{
			// Decoded scaled to the screen width in pixels, which keeps the bitmap no wider than
			// needed for display.
			return BitmapUtils.loadScaledBitmap(path, displayMetrics.widthPixels);
		}

		@Override
		protected void onSuccess(Object result)
		{
			onBitmapLoaded((Bitmap)result);
		}

		protected void onBitmapLoaded(Bitmap bitmap)
		{
			// A null bitmap means the file could not be decoded; the toast-and-finish avoids
			// leaving an empty crop view.
			if (bitmap == null)
			{
				ToastHelper.showToast(CropImageActivity.this, R.string.toast_image_data_invalid, Toast.LENGTH_SHORT);
				finish();
				return;
			}
			cropImageView.setBitmap(bitmap);
		}

		@Override
		protected void onOwnException(Exception e)
		{
			// InterruptedException is treated as a cancellation, so there is no toast, but the
			// activity still finishes.
			if (!(e instanceof InterruptedException))
			{
				ToastHelper.showToast(CropImageActivity.this, R.string.toast_image_data_invalid, Toast.LENGTH_SHORT);
			}
			finish();
		}

		@Override
		protected void onFinally()
		{
			// The dialog may already be gone, for example after the user dismissed it to cancel.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

	private class SaveImageTask extends LoggingAsyncTask
	{
		protected SaveImageTask(Context context)
		{
			super(context);
		}

		@Override
		public Object call() throws IOException
		{
			return saveCroppedImage();
		}

		@Override
		protected void onSuccess(Object result)
		{
			onImageSaved((String) result);
		}

		public String saveCroppedImage() throws IOException
		{
			Bitmap bitmap = cropImageView.getCroppedImage();
			// The millisecond timestamp gives each save its own file name.
			File outputFile = new File(FileHelper.getOutputMediaDirectory(), System.currentTimeMillis() + ".jpg");
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = FileUtils.openOutputStream(outputFile);
				// Quality 100 JPEG. A false return is turned into an IOException so onOwnException
				// shows the failure toast instead of a path being returned for a bad file.
				boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				if (!success)
				{
					throw new IOException("Compress image failed.");
				}
			}
			finally
			{
				// Runs on success and failure alike; closeQuietly ignores a null stream. The
				// cropped bitmap is recycled here, so it must not be used after this block.
				IOUtils.closeQuietly(fileOutputStream);
				bitmap.recycle();
			}
			return outputFile.getPath();
		}

		protected void onImageSaved(String outputPath)
		{
			Intent intent = new Intent();
			// The caller reads the result from this "path" key.
			intent.putExtra("path", outputPath);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		protected void onOwnException(Exception e)
		{
			// Only a toast; the activity stays open so the user can press choose again.
			contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
		}

		@Override
		protected void onOwnThrowable(Throwable t)
		{
			// Errors that are not Exceptions are handled the same way as onOwnException.
			contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
		}
	}
}
