/*
 * Lets the user edit a set of up to nine scenery photos in an ImageBoxView, filled at first from
 * the stored image list. New pictures come back through base-class result callbacks; LoadImageTask
 * scales each one and either appends it or replaces the image the user tapped (selectedBean).
 * Removed paths are kept in selectedUrls; on save, the ids of removed stored images are deleted
 * first, and UploadImagesTask runs directly or once a successful RespEventAddLables arrives.
 * UploadImagesTask uploads local files, reusing ids cached in uploadedIds, then posts the
 * collected image ids.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.LoggingAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAddLables;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.ImageSelectView;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MySceneryActivity extends BaseImageHandlerActivity implements RespEventAddLables.Listener,
        ImageSelectView.ImageSelectListener {
    private ImageBoxView imageBox;
    private LinearLayout pictureLayout;
    private LoadImageTask loadTask;
    private UploadImagesTask uploadTask;
    private MenuItem saveItem;
    /**
     * Image chosen for replacement; null means the next loaded picture is appended instead.
     */
    private ImageBoxBean selectedBean;
    private CircleApiClient service;
    /**
     * Used as a set: each key is the path or URL of an image removed from the box, and the value
     * is the same string.
     */
    private HashMap<String, String> selectedUrls = new HashMap<String, String>();
    boolean pickingAlbum = false;
    /**
     * Server image id for each local path already uploaded, so a repeated save reuses the id while
     * the file still exists.
     */
    private HashMap<String, String> uploadedIds = new HashMap<String, String>();

    public static void start(Context context) {
        Intent intent = new Intent(context, MySceneryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scenery);
        EventBusHelper.register(this);
        service = HandlerRegistry.getInstance().getCircleApiClient();
        initViews();

    }

    private void initViews() {
        pictureLayout = (LinearLayout) findViewById(R.id.include_selecte_picture);
        imageBox = (ImageBoxView) this.findViewById(R.id.imgSelect_my_scenery);
        imageBox.setImageEvent(new ImageBoxView.OnImageClickListener() {

            @Override
            public void onImageClick(String path, ImageBoxBean bean) {
                // The "noImage" placeholder toggles the picker panel and clears selectedBean, so
                // the next picture is appended.
                if (path.equals("noImage")) {
                    selectedBean = null;

                    if (pictureLayout.getVisibility() == View.VISIBLE) {
                        pictureLayout.setVisibility(View.GONE);
                    } else {
                        pictureLayout.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(path)) {

                    // A tap on a real image remembers its bean for replacement and opens the
                    // editor for both remote and local paths; only the local branch shows a toast
                    // when no capture helper is available.
                    selectedBean = bean;
                    if (path.startsWith("http")) {
                        captureHelper = getCaptureImageHelper();

                        if (captureHelper != null) {
                            captureHelper.editorImage(path);
                        }

                    } else {
                        captureHelper = getCaptureImageHelper();
                        if (captureHelper != null) {
                            captureHelper.editorImage(path);

                        } else {
                            contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
                        }

                    }
                }
            }

        });
        imageBox.setOnSizeChangeEvent(new ImageBoxView.OnSizeChangeListener() {

            @Override
            public void onSizeChanged(int size) {

            }

        });
        imageBox.setOnImageRemovedListener(new ImageBoxView.OnImageRemovedListener() {
            @Override
            public void onImageRemoved(String path) {
                // Remote URLs recorded here match stored Image URLs in getSelectedImageIds; local
                // paths match none and lead to no delete.
                selectedUrls.put(path, path);
            }
        });

        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        if (userExtend != null && userExtend.getImageList() != null && userExtend.getImageList().size() > 0) {
            imageBox.setImages(userExtend.getImageList());
        }
    }


    /**
     * Limit of nine: with nine images in the box, a toast is shown and false is returned.
     */
    private boolean hasRoomForImage() {
        if (imageBox.getImgs().size() >= 9) {
            Toast.makeText(this, getString(R.string.too_more_pic), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void clickOnSearch(View v) {
        if (hasRoomForImage()) {
            SearchImageActivity.start(MySceneryActivity.this, ImageSearchHotsType.SECRET, false);
        }

    }

    @Override
    public void clickOnCamera(View v) {
        getCaptureImageHelper().startCamera();
    }

    @Override
    protected boolean isAlbumAllowed() {
        return hasRoomForImage();
    }

    @Override
    public void clickOnAlbum(View v) {
        if (isAlbumAllowed()) {
            pickingAlbum = true;
            getCaptureImageHelper().pickImage(imageBox.getImgs(), 0);
        }
    }

    @Override
    public void onImageClick(ImageSelectView v, int index) {

    }

    @Override
    public void onImageClose(ImageSelectView v, int index) {

    }

    /**
     * Result code 10 loads the returned path, 53 removes that path from the box, and 56 returns
     * RESULT_OK to the caller and closes the screen.
     */
    @Override
    protected void onOtherResult(int which, Intent data) {
        super.onOtherResult(which, data);
        if (which == 10) {
            String path = data.getStringExtra("path");
            onImageReturned(path);

        } else if (which == 53) {
            String path = data.getStringExtra("path");
            imageBox.removeImage(path);

        } else if (which == 56) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onImageReturned(String path) {
        // Resetting first makes every returned path get a new LoadImageTask, so each load has its
        // own path, imagePath and dialog.
        loadTask = null;
        if (!StringUtils.isEmpty(path)) {
            if (loadTask == null) {
                loadTask = new LoadImageTask(this);
            }
            loadTask.load(path);
            // Toggles the picker panel, in the same way as the placeholder tap.
            if (pictureLayout.getVisibility() == View.VISIBLE) {
                pictureLayout.setVisibility(View.GONE);
            } else {
                pictureLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_actions, menu);
        saveItem = menu.findItem(R.id.action_save);
        // Save is enabled from the start, since stored images can be resubmitted unchanged.
        setSaveEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Ids of stored images that were removed; if there are any, the delete request goes
            // first and the upload waits for the response event.
            ArrayList rmlist = getSelectedImageIds(selectedUrls);
            if (rmlist != null && rmlist.size() > 0) {
                submitImages(rmlist);
            } else {
                getUploadTask().execute();
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onEvent(RespEventAddLables event) {
        // Only a successful response starts the upload; a failure shows a toast and leaves the box
        // as it is.
        if (!event.isSuc()) {
            contextHelper.showToast(R.string.save_label_error, Toast.LENGTH_LONG);
            return;
        }
        getUploadTask().execute();

    }

    private void submitImages(ArrayList imagesId) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("imagesId[]", imagesId);
        service.deletePersonalInfo(params);
    }

    /**
     * For stored images with URLs u1, u2 and u3 and removed {u2}, the result is [id of u2]; with
     * no user extension or no stored images, the list is empty.
     */
    private ArrayList getSelectedImageIds(HashMap<String, String> temlis) {
        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        ArrayList<Image> oldlist = userExtend != null ? userExtend.getImageList() : null;
        ArrayList idslist = new ArrayList();
        if (oldlist != null && oldlist.size() > 0) {
            for (Image img : oldlist) {
                if (temlis.containsKey(img.getUrl())) {
                    idslist.add(img.getId());
                }
            }
        }
        return idslist;
    }

    private void setSaveEnabled(boolean isEnabled) {
        if (saveItem != null) {

            saveItem.setEnabled(isEnabled);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(saveItem.getTitle());
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(isEnabled ?
                    R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text));
            spanBuilder.setSpan(span, 0, saveItem.getTitle().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            saveItem.setTitle(spanBuilder);
        }
    }

    /**
     * One task instance is created lazily and shared by the direct save and the event handler.
     */
    public UploadImagesTask getUploadTask() {
        if (uploadTask == null) {
            uploadTask = new UploadImagesTask(MySceneryActivity.this);
        }
        return uploadTask;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private class LoadImageTask extends LoggingAsyncTask {
        private String path;
        // each load has its own: the pictures picked together load at the same time
        private String imagePath;
        private ProgressingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            // Clearing imagePath means a value from an earlier run never hides a failed save.
            imagePath = null;
            if (loadingDialog == null) {
                loadingDialog = new ProgressingDialog(context);
            }
            loadingDialog.show();
        }

        @Override
        protected void onFinally() {
            // Runs whatever the outcome, so the dialog shown in onPreExecute is always dismissed.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        protected LoadImageTask(Activity context) {
            super(context);
        }

        @Override
        public Object call() throws IOException {

            return compressImage();
        }

        @Override
        protected void onSuccess(Object value) {
            showBitmap((Bitmap) value);

        }

        /**
         * Scales the picture to the screen width and writes it as a JPEG at quality 100 to a new
         * file named by the current time. imagePath is set before writing, and a failed compress
         * throws so onOwnException reports it. The stream is closed in both cases, and a null
         * bitmap returns null without creating a file.
         */
        public Bitmap compressImage() throws IOException {
            Bitmap bitmap = null;
            // Compress and save image in a separate thread
            bitmap = BitmapUtils.loadScaledBitmap(path, MySceneryActivity.this.displayMetrics.widthPixels);
            if (bitmap != null) {
                File compressedFile = new File(FileHelper.getOutputMediaDirectory(),
                        System.currentTimeMillis() + ".jpg");


                imagePath = compressedFile.getPath();
                FileOutputStream out = null;
                try {
                    out = org.apache.commons.io.FileUtils.openOutputStream(compressedFile);
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    if (!success) {
                        throw new IOException("Compress image failed.");
                    }
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            // Only local paths are handled; remote paths are skipped here.
            if (!path.startsWith("http")) {
                if (bitmap == null) {
                    MySceneryActivity.this.contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
                } else if (imagePath != null) {
                    // A path already in the box is ignored, so picking the same file twice adds it
                    // once.
                    for (String pathTam : imageBox.getImgs()) {
                        if (path.equals(pathTam)) {
                            return;
                        }
                    }
                    if (selectedBean == null) {
                        // The box receives the original path, not the compressed file's path.
                        imageBox.addImage(path, bitmap);
                    } else {
                        selectedBean.setPath(path);
                        selectedBean.setBitmap(bitmap);
                        imageBox.updateImage(selectedBean);
                        // Cleared after one replacement so the next picture is appended.
                        selectedBean = null;
                    }
                } else {
                    MySceneryActivity.this.contextHelper.showToast("保存图片失败，请重新再试", Toast.LENGTH_SHORT);
                }
            }


        }

        @Override
        protected void onOwnException(Exception e) {
            MySceneryActivity.this.contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
        }

        /**
         * The path must be set before execute, because call and showBitmap read it.
         */
        public void load(String path) {
            this.path = path;
            LogUtil.debug("path:" + path);
            execute();
        }
    }

    public class UploadImagesTask extends ProgressDialogTask {

        public UploadImagesTask(Activity context) {
            super(context);
        }

        @Override
        public Object call() throws JSONException {
            return upload();
        }

        public JsonNode upload() throws JSONException {

            int count = imageBox.getImgs().size();

            if (imageBox.getImgs() != null && count > 0) {
                Map<String, Object> params = new HashMap<String, Object>();
                ArrayList imgIdList = new ArrayList();
                for (String path : imageBox.getImgs()) {
                    if (!path.startsWith("http")) {
                        // Reuse the id of an image that was already uploaded
                        if (uploadedIds.containsKey(path) && !TextUtils.isEmpty(uploadedIds.get(path)) && new File(path).exists()) {
                            imgIdList.add(uploadedIds.get(path));
                        } else {
                            Map<String, Object> file = new HashMap<String, Object>();
                            file.put("file", new File(path));
                            JSONObject response = new JSONObject(httpHelper.multipartPost("upload/image", file).toString());
                            String imgid = response.getJSONObject("data").optString("imgId");
                            imgIdList.add(imgid);
                            uploadedIds.put(path, imgid);
                        }


                    }
                }

                if (imgIdList.size() > 0) {
                    params.put("imagesId[]", imgIdList);
                }
                return httpHelper.multipartPost("change/personal/information", params);
            }
            return null;
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode rootNode) {
            // After the profile change is posted, the privilege dialog is shown and the screen
            // closes.
            UserSettingsHelper.getInstance().showPrivilegeDialog(MySceneryActivity.this);
            MySceneryActivity.this.finish();
        }

    }
}
