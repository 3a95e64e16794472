/*
 * Prepares the image at a given path and shows a loading dialog while that runs. saveImage stores
 * the path and callback and starts the task; call runs processImage. A file the image-edit library
 * reports as a GIF is passed through unchanged. Any other file is decoded scaled to the screen
 * width and written as a full-quality JPEG in the output media directory. processImage calls
 * onImageProcessed itself, while onSuccess, through showResult, calls onImageSaved. onFinally
 * drops the callback and closes the dialog.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveTask extends LoggingAsyncTask {
    private ImageSaveCallback callback;
    private String imagePath;
    private String savedPath;
    private ProgressingDialog loadingDialog;
    private ToastHelper toaster;

    public ImageSaveTask(Activity context) {
        super(context);
        toaster = new ToastHelper(context);
    }

    @Override
    protected void onPreExecute() {
        // Created once per task instance. Dismissing it for any reason, including onFinally, calls
        // cancel().
        if (loadingDialog == null) {
            loadingDialog = new ProgressingDialog(context);
            loadingDialog.setOnDismissListener(new DialogInterface
                    .OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel();
                }
            });
        }
        loadingDialog.show();
    }

    @Override
    public Object call() throws IOException {
        return processImage();
    }

    public Bitmap processImage() throws IOException {
        FileOutputStream outputStream = null;
        Bitmap result = null;
        // files accepted by the image library's check are passed on without re-encoding
        if (com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(new File(imagePath))) {
            callback.onImageProcessed(imagePath, null);
            // For a GIF, the saved path is the source path itself and the returned bitmap stays
            // null.
            savedPath = imagePath;
        } else {
            // Scaled against the display width in pixels. A null decode skips writing entirely,
            // leaving savedPath unset and returning null.
            Bitmap source = BitmapUtils.decodeScaledBitmap(imagePath,
                    getContext().getResources().getDisplayMetrics()
                            .widthPixels);
            if (source != null) {
                // Named by the current time in milliseconds, in the form <millis>.jpg.
                File output = new File(FileHelper.getOutputMediaDirectory(), System.currentTimeMillis() + ".jpg");
                savedPath = output.getPath();
                try {
                    outputStream = org.apache.commons.io.FileUtils.openOutputStream(output);
                    // Quality 100 is the highest JPEG setting. A false return from compress is
                    // turned into an IOException, so the failure leaves call instead of passing as
                    // a result.
                    if (source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                        callback.onImageProcessed(savedPath, source);
                    } else {
                        throw new IOException("Compress image failed.");
                    }

                } finally {
                    // Runs on both the success and the throwing path, and ignores close errors, so
                    // a close failure does not replace the compress outcome.
                    org.apache.commons.io.IOUtils.closeQuietly(outputStream);
                }
                result = source;
            }
        }
        return result;
    }

    @Override
    protected void onSuccess(Object resultObject) {
        showResult((Bitmap) resultObject);
    }

    /**
     * The checks run in order. A null bitmap for a non-GIF file shows the processing-failed toast.
     * Otherwise, an unset savedPath shows a fixed failure toast. Otherwise, the callback, if still
     * set, gets onImageSaved with the original path and the bitmap, which is null for a GIF.
     */
    protected void showResult(Bitmap source) {
        if (source == null && !com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(new File(imagePath))) {
            toaster.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
        } else if (savedPath == null) {
            toaster.showToast("保存图片失败，请重新再试", Toast.LENGTH_SHORT);
        } else if (callback != null) {
            callback.onImageSaved(imagePath, source);
        }
    }

    @Override
    protected void onOwnException(Exception e) {
        // Any exception from the run shows the same processing-failed toast used for a null
        // bitmap.
        toaster.showToast(R.string.toast_process_image_failed, Toast
                .LENGTH_SHORT);
    }

    @Override
    protected void onFinally() {
        // The callback is cleared after every run, so a later saveImage must pass one again.
        callback = null;
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void saveImage(String path, ImageSaveCallback callback) {
        imagePath = path;
        this.callback = callback;
        execute();
    }

    public interface ImageSaveCallback {
        void onImageSaved(String imagePath, Bitmap thumbnail);

        void onImageProcessed(String imagePath, Bitmap source);
    }
}
