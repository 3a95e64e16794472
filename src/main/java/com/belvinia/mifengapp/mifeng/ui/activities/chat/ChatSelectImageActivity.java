/*
 * Previews a picked image full screen and returns its path, plus the state of an auto-remove check
 * box, to the caller that started it with request code 12. The user can open the image in an
 * editor through the capture helper. The edited result comes back in onImageReturned, which runs
 * CompressImageTask to decode it at screen width, write it as a new JPEG file and show it. Once
 * the task sets editedPath, that path replaces the original in the result.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.tasks.LoggingAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ChatSelectImageActivity extends BaseImageHandlerActivity {

	private ImageView imageView;
	private CheckBox autoRemoveBox;

	private String imagePath;
	private String editedPath;

	private CompressImageTask compressTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_select_image);
		getActionBar().hide();

		bindViews();

		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("path");
		captureHelper = getCaptureImageHelper();

		// Disk caching is off, so the file is read again each time it is shown.
		Glide.with(this).load(new File(imagePath)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
	}

	private void bindViews() {

		imageView = (ImageView) findViewById(R.id.image);
		autoRemoveBox = (CheckBox) findViewById(R.id.auto_remove);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void finishOnBack() {
		// Back from the action bar behaves like the system back key.
		onBackPressed();
	}

	public void clickOnSend(View view) {

		Intent intent = new Intent();

		// An edited copy takes priority over the original; an empty editedPath, such as after a
		// failed compress, falls back to imagePath.
		if (!TextUtils.isEmpty(editedPath))
			intent.putExtra("path", editedPath);
		else
			intent.putExtra("path", imagePath);

		intent.putExtra("autoRemove", autoRemoveBox.isChecked());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void clickOnEdit(View view) {

		if (TextUtils.isEmpty(imagePath))
			return;

		// Without a capture helper the editor cannot open, and a toast asks the user to retry.
		if (captureHelper != null)
			captureHelper.editorImage(imagePath);
		else
			Toast.makeText(this, "选择失败请重试", Toast.LENGTH_SHORT).show();
	}

	public static void start(Activity activity, String path) {

		Intent intent = new Intent(activity, ChatSelectImageActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, 12);
	}

	@Override
	protected void onImageReturned(String path) {
		super.onImageReturned(path);

		// A new task is created for each returned image, since the previous task has already run.
		compressTask = null;

		if (!org.apache.commons.lang.StringUtils.isEmpty(path)) {

			if (compressTask == null)
				compressTask = new CompressImageTask(this);

			compressTask.startCompress(path);
		}
	}

	private class CompressImageTask extends LoggingAsyncTask {

		private String path;
		private ProgressingDialog loadingDialog;

		@Override
		public Object call() throws IOException {

			return compressImage();
		}

		@Override
		protected void onSuccess(Object o) {
			showBitmap((Bitmap) o);
		}

		protected CompressImageTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {

			// Clearing editedPath first means a failed compress leaves no stale edited path for
			// clickOnSend.
			editedPath = null;

			if (this.loadingDialog == null)
				this.loadingDialog = new ProgressingDialog(this.context);

			this.loadingDialog.show();
		}

		public Bitmap compressImage() throws IOException {
			Bitmap bitmap = null;
			// Decoding is sampled against the screen width, which keeps the bitmap near display
			// size.
			Bitmap image = BitmapUtils.decodeSampledBitmap(path, displayMetrics.widthPixels);

			if (image != null) {

				// Names the output file after the current time in milliseconds, inside the output
				// media directory.
				File file = new File(FileHelper.getOutputMediaDirectory(), System.currentTimeMillis() + ".jpg");
				FileOutputStream fos = null;

				try {

					fos = org.apache.commons.io.FileUtils.openOutputStream(file);

					// Quality 100 keeps full JPEG quality; a false return is raised as an
					// IOException, so editedPath is not set.
					if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fos))
						throw new IOException("Compress image failed.");
				} finally {
					IOUtils.closeQuietly(fos);
				}

				// editedPath is set only after the file has been written and closed.
				editedPath = file.getPath();
				bitmap = image;
			}

			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {

			// A null bitmap means decoding failed; a bitmap without editedPath shows a
			// save-failure toast; otherwise the new image replaces the preview.
			if (bitmap == null)
				contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
			else if (editedPath == null)
				contextHelper.showToast("保存图片失败，请重新再试", Toast.LENGTH_SHORT);
			else
				imageView.setImageBitmap(bitmap);
		}

		@Override
		protected void onOwnException(Exception e) {
			contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
		}

		public void startCompress(String path) {
			this.path = path;
			LogUtil.debug("path:" + path);
			this.execute();
		}

		@Override
		protected void onFinally() {
			// Dismisses the dialog opened in onPreExecute, whatever the outcome.
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
}
