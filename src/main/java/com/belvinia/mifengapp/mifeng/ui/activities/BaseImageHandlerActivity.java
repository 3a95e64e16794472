/*
 * Routes images from the camera or album through a lazily created CaptureImageHelper, and this
 * activity also acts as the helper's result handler. Every OK result first picks up a
 * select_result list if one is present, then goes to the helper; results the helper does not
 * handle reach onOtherResult. The helper reports back through handleReturnedImage and
 * handleReturnedImageList, which forward to the overridable onImageReturned and
 * onImageListReturned. The helper's capture time is saved and restored with the instance state.
 * Denied permissions for request codes 100 or 101 bring up a dialog leading to the app's system
 * settings.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.helpers.CaptureImageHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.swipecardsview.DebugLog;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;

import java.util.ArrayList;

/**
 * @desc activity handling images captured by the camera or picked from the album.
 */
public class BaseImageHandlerActivity extends BaseMimiActivity
        implements CaptureImageHelper.ReturnedImageHandler {

    /**
     * Use getCaptureImageHelper rather than this field, which stays null until the helper is first
     * requested.
     */
    protected CaptureImageHelper captureHelper;
    protected ArrayList<String> selectedImages = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Puts the capture time saved in onSaveInstanceState back into the helper of the
            // recreated activity.
            getCaptureImageHelper().setCaptureImageTime(savedInstanceState.getLong("captureImageTime"));
        }
    }

    protected CaptureImageHelper getCaptureImageHelper() {
        if (captureHelper == null) {
            captureHelper = new CaptureImageHelper(this, this);
        }
        return captureHelper;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped entirely, including those that would otherwise
        // reach onOtherResult.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Recreated if an earlier replacement left the list null.
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }

        if (data != null && data.hasExtra("select_result")) {
            // The old list is cleared in place, so other holders of that list also see it empty.
            // A returned intent with a "select_result" extra then replaces the list with it.
            selectedImages.clear();
            selectedImages = data.getStringArrayListExtra("select_result");
        }

        // A false return from the helper hands the result on to onOtherResult.
        if (!getCaptureImageHelper().handlerImageIntent(requestCode, resultCode, data)) {
            onOtherResult(requestCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("captureImageTime", getCaptureImageHelper().getCaptureImageTime());
    }

    protected void onImageReturned(String path) {
    }

    /**
     * Returns true when the subclass has handled the whole list itself; the default false makes
     * handleReturnedImageList deliver each path separately, in order.
     */
    protected boolean onImageListReturned(ArrayList<String> path) {
        return false;
    }

    protected void onOtherResult(int requestCode, Intent data) {
    }

    /**
     * event listeners
     */
    public void clickOnCamera(View view) {
        // Subclasses can block either source through isCameraAllowed or isAlbumAllowed, and both
        // default to true.
        if (isCameraAllowed()) {
            getCaptureImageHelper().startCamera();
        }
    }

    public void clickOnAlbum(View view) {
        if (isAlbumAllowed()) {
            getCaptureImageHelper().pickImageSingle();
        }
    }

    protected boolean isCameraAllowed() {
        return true;
    }

    protected boolean isAlbumAllowed() {
        return true;
    }


    @Override
    public void handleReturnedImage(String path) {
        onImageReturned(path);
    }

    @Override
    public void handleReturnedImageList(ArrayList<String> path) {
        if (!onImageListReturned(path)) {
            for (int i = 0; i < path.size(); i++) {
                onImageReturned(path.get(i));
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks the application inactive before the parent's onResume runs.
        MainApplication.setActive(false);
        super.onResume();
    }


    /**
     * Created on the first denial and reused afterwards; it is shown only when not already
     * showing, so repeated denials do not stack dialogs.
     */
    AlertDialog permissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100 || requestCode == 101) {
            if (!PermissionUtil.allGranted(grantResults)) {
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.mis_permission_friendly_tip)
                            .setMessage(R.string.mis_permission_ban)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                //点击 取消按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.mis_permission_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings, where the
                                    // user can grant the permission by hand.
                                    dialog.cancel();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    DebugLog.log("开启权限设置");
                                }
                            }).setCancelable(false)
                            .create();
                }
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
        }
    }
}
