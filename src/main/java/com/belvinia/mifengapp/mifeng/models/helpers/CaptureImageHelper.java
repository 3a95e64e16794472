/*
 * Gets images for an activity from the camera, the system gallery, a multi-image selector or an
 * image editor, and hands the resulting file paths to a ReturnedImageHandler. Each start method
 * first checks runtime permissions, then launches an activity for result: request code 2 for the
 * camera, 3 for the gallery and the selector, and 0x3a for the editor. The host activity must pass
 * its activity results to handlerImageIntent, which uses the same codes to choose how to read the
 * result. The camera output file is built from a timestamp and cached until resetCaptureImage, so
 * launch and result point at the same path.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.image_selector.ImageSelector;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.ImageStorage;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;

public class CaptureImageHelper {

    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    /**
     * Cached camera output file; null means it will be rebuilt from captureImageTime on next
     * access.
     */
    private File captureImageFile;
    /**
     * Zero means no timestamp yet; getCaptureImageFile then takes the current time.
     */
    private long captureImageTime;

    private ReturnedImageHandler returnedImageHandler;
    private ToastHelper contextToast;

    private Activity activity;

    public ArrayList<String> mSelectPath = new ArrayList<>();

    public CaptureImageHelper(Activity activity, ReturnedImageHandler handler) {
        this.activity = activity;
        returnedImageHandler = handler;
        contextToast = new ToastHelper(activity);
    }

    /**
     * Returns true only for a RESULT_OK result with request code 2, 3 or 0x3a, so the caller can
     * handle anything else itself. A cancelled result returns false and leaves the cached capture
     * file as it is.
     */
    public boolean handlerImageIntent(int requestCode, int resultCode, Intent returnedData) {
        boolean handled = false;

        if(resultCode == Activity.RESULT_OK) {
            // The camera writes to the path given as EXTRA_OUTPUT, so the result is read from that
            // file and not from returnedData.
            if (requestCode == 2) {
                File file = getCaptureImageFile();
                if(file.exists()) {
                    // Asks the media scanner to index the new photo so other apps can see it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    activity.sendBroadcast(intent);
                    returnedImageHandler.handleReturnedImage(captureImageFile.getPath());
                } else {
                    contextToast.showToast(R.string.toast_capture_image_failed, Toast.LENGTH_SHORT);
                }
                // Clears the cached file and timestamp on success and failure alike, so the next
                // capture gets a new name.
                resetCaptureImage();
                handled = true;
            } else if (requestCode == 3) {
                if (returnedData == null) {
                    contextToast.showToast(R.string.toast_selected_image_failed, Toast.LENGTH_SHORT);
                } else {
                    // The multi-image selector returns its paths under "select_result"; a
                    // non-empty list takes priority over any data URI.
                    ArrayList<String> list = returnedData.getStringArrayListExtra("select_result");
                    if(list != null && list.size() > 0) {
                        returnedImageHandler.handleReturnedImageList(list);
                    } else {
                        Uri photoUri = returnedData.getData();
                        if (photoUri == null) {
                            contextToast.showToast(R.string.toast_selected_image_failed, Toast.LENGTH_SHORT);
                        } else {
                            // Resolves a content URI to a file path by reading the DATA column of
                            // its first row.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            Cursor cursor = null;
                            try {
                                cursor = activity.getContentResolver().query(photoUri, filePathColumn, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {

                                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                                    String picturePath = cursor.getString(columnIndex);
                                    if (picturePath != null) {
                                        returnedImageHandler.handleReturnedImage(picturePath);
                                        // Returning here skips the fallback below; the finally
                                        // block still closes the cursor.
                                        return true;
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Used when the query gave no path: a file URI already holds the path,
                            // and any other scheme is reported as a failure.
                            if ("file".equals(photoUri.getScheme())) {
                                returnedImageHandler.handleReturnedImage(photoUri.getPath());
                            } else {
                                contextToast.showToast(R.string.toast_selected_image_failed, Toast.LENGTH_SHORT);
                                resetCaptureImage();
                                handled = true;
                            }
                        }
                    }
                }
                // Every request-code-3 result counts as handled, including the failures above.
                handled = true;
            } else if (requestCode == 0x3a) {
                // "extra_output" holds the output path chosen in editorImage; when image_is_edit
                // is false, the path in "file_path" is used.
                String newFilePath = returnedData.getStringExtra("extra_output");

                if(returnedData.getBooleanExtra("image_is_edit", false)) {
                    Toast.makeText(activity, activity.getString(R.string.save_path, newFilePath),
                            Toast.LENGTH_LONG).show();
                } else {
                    newFilePath = returnedData.getStringExtra("file_path");
                }

                returnedImageHandler.handleReturnedImage(newFilePath);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Example: with captureImageTime 1234567, the file is "1234567.jpg" in the output media
     * directory. Later calls return the same File until resetCaptureImage.
     */
    public File getCaptureImageFile() {
        if(captureImageTime == 0) {
            captureImageTime = System.currentTimeMillis();
        }

        if(captureImageFile == null) {
            captureImageFile = new File(FileHelper.getOutputMediaDirectory(), captureImageTime + ".jpg");
        }
        return captureImageFile;
    }

    public void resetCaptureImage() {
        captureImageFile = null;
        captureImageTime = 0;
    }

    /**
     * Affects the file name only while captureImageFile is null, since the cached File is returned
     * as it is.
     */
    public void setCaptureImageTime(long time) {
        this.captureImageTime = time;
    }

    public long getCaptureImageTime() {
        return captureImageTime;
    }

    public void startCamera() {
        // Asks for permission only when runtime permissions are supported and at least one of
        // camera, write storage or read storage is missing. Once granted, the camera opens from
        // the callback.
        if(PermissionUtil.isRuntimePermissionSupported() && (
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtil.requestPermissions(
                activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                100,
                activity.getString(R.string.mis_permission_camera),
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void granted(int requestCode) {
                        intoCamera();
                    }

                    @Override
                    public void denied(int requestCode) {
                        ToastHelper.showToast(activity, "您禁止了获取权限", Toast.LENGTH_LONG);
                    }
                }
            );
        } else {
            intoCamera();
        }
    }

    /**
     * From API 24 the output location goes through FileProvider with the app's authority, because
     * file URIs cannot be passed to another app there. Request code 2 routes the result to the
     * camera branch of handlerImageIntent.
     */
    private void intoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!AppUtils.canHandleIntent(activity, intent)) {
            contextToast.showToast(activity.getString(R.string.toast_no_match_app_found, "相机应用"),
                    Toast.LENGTH_SHORT);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoUri = FileProvider.getUriForFile(activity, "com.belvinia.mifengapp.provider", getCaptureImageFile());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureImageFile()));
            }
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Same flow as startCamera, but it needs only the two storage permissions and opens the system
     * gallery.
     */
    public void startAlbum() {
        if(PermissionUtil.isRuntimePermissionSupported() && (
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtil.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                100,
                activity.getString(R.string.mis_permission_rationale),
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void granted(int requestCode) {
                        intoAlbum();
                    }

                    @Override
                    public void denied(int requestCode) {
                        ToastHelper.showToast(activity, "您禁止了获取权限", Toast.LENGTH_LONG);
                    }
                }
            );
        } else {
            intoAlbum();
        }
    }

    /**
     * Before KitKat it uses GET_CONTENT with an image MIME type; later versions use PICK on the
     * image directory type. Both return under request code 3.
     */
    private void intoAlbum() {
        if (!FileHelper.isExtStorageAvailable()) {
            contextToast.showToast(R.string.toast_no_sdcard, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
            }

            if (!AppUtils.canHandleIntent(activity, intent)) {
                contextToast.showToast(activity.getString(R.string.toast_no_match_app_found, "相册应用"),
                    Toast.LENGTH_SHORT);
            } else {
                activity.startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * On Jelly Bean and later, if either storage permission is missing, it requests them and
     * returns without opening the selector. The granted callback then opens the system gallery
     * through intoAlbum. Paths in select are passed to the selector as already selected.
     */
    public void pickImage(ArrayList<String> select, int selectCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100,
                    activity.getString(R.string.mis_permission_rationale),
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void granted(int requestCode) {
                            intoAlbum();
                        }
                        @Override
                        public void denied(int requestCode) {
                            ToastHelper.showToast(activity, "您禁止了获取权限", Toast.LENGTH_LONG);
                        }
                    }
                );
                return;
            }
        }

        // A count of 0 means the default maximum of 9
        int count = selectCount == 0 ? 9 : selectCount;

        // The selector result arrives under request code 3, where handlerImageIntent reads the
        // "select_result" list.
        ImageSelector selector = ImageSelector.create(activity);
        selector.showCamera(true);
        selector.count(count);
        selector.multi();
        selector.selected(select);
        selector.start(activity, 3);
    }

    /**
     * Same permission handling as pickImage, but it opens the selector in single-choice mode with
     * no count or preselection.
     */
    public void pickImageSingle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100,
                    activity.getString(R.string.mis_permission_rationale),
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void granted(int requestCode) {
                            intoAlbum();
                        }
                        @Override
                        public void denied(int requestCode) {
                            ToastHelper.showToast(activity, "您禁止了获取权限", Toast.LENGTH_LONG);
                        }
                    }
                );
                return;
            }
        }

        ImageSelector selector = ImageSelector.create(activity);
        selector.showCamera(true);
        selector.single();
        selector.start(activity, 3);
    }

    private void friendlyTipDialog() {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.mis_permission_friendly_tip)
            .setMessage(R.string.mis_permission_ban)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.mis_permission_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }

    public void editorImage(String path) {
        File imageFile = ImageStorage.createImageFile();
        if(path.startsWith("http://") || path.startsWith("https://")) {
            EditImageActivity.b(activity, path, imageFile.getAbsolutePath(), 0x3a);
        } else {
            EditImageActivity.start(activity, path, imageFile.getAbsolutePath(), 0x3a);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                .setTitle(R.string.mis_permission_dialog_title)
                .setMessage(rationale)
                .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                .create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * handleReturnedImage gets one file path; handleReturnedImageList gets the non-empty path list
     * returned by the selector.
     */
    public interface ReturnedImageHandler {
        void handleReturnedImage(String imagePath);
        void handleReturnedImageList(ArrayList<String> list);
    }
}
