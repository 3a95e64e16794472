/*
 * Gathers a report on a chat: a description of up to 300 characters plus up to four images, sent
 * to the server from a menu action. Images that are captured, picked or edited arrive through
 * onImageReturned, are decoded and written out again as a new JPEG by ImageProcessTask, and are
 * then added to the ImageBoxView or replace the entry being edited. The send item is enabled only
 * while the description is non-empty and the box holds at least one image; updateSendState
 * recomputes this on text, tap and size changes. SubmitReportTask uploads each local image, caches
 * the returned id per path, then posts the report with those ids and the intent's id, type and
 * description.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.LoggingAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.helpers.CaptureImageHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseImageHandlerActivity {

    private String reportId;
    private String reportDesc;
    private String reportType;
    private TextView descTextView;
    private TextView lengthTextView;
    private EditText descEditText;
    private ImageBoxView imageBox;
    private ImageBoxBean selectedImageBean;
    private LinearLayout pictureSelectLayout;
    private String reportIdName;

    /**
     * Serves both as the EditText length filter and as the cut-off for the counter, so the counter
     * never shows more than 300.
     */
    private int maxDescLength = 300;

    private MenuItem sendMenuItem;
    private boolean sendEnabled;
    private SubmitReportTask submitReportTask;
    boolean pickingAlbum = false;
    /**
     * Path of the JPEG written by the latest compression; it is cleared in onPreExecute, so it
     * stays null when nothing was written and onImageCompressed reports the failure.
     */
    private String capturedImagePath;
    private CaptureImageHelper captureImageHelper;

    /**
     * Maps a local image path to the id the upload endpoint returned, so a later send by the same
     * task reuses the id instead of uploading the file again.
     */
    private HashMap<String, String> uploadedImageIds = new HashMap<>();

    private ImageProcessTask imageProcessTask;


    /**
     * The extras set here are read back in onCreate; the chat id later becomes the cid of the
     * report request.
     */
    public static void start(Activity context,
                             String idName,
                             String reportChatId,
                             String reportDesc,
                             String reportType) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("idName", idName);
        intent.putExtra("id", reportChatId);
        intent.putExtra("desc", reportDesc);
        intent.putExtra("type", reportType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);


        reportIdName = getIntent().getStringExtra("idName");
        reportId = getIntent().getStringExtra("id");
        reportDesc = getIntent().getStringExtra("desc");
        reportType = getIntent().getStringExtra("type");

        initViews();
    }


    private void initViews() {
        descTextView = (TextView) findViewById(R.id.tv_report);
        lengthTextView = (TextView) findViewById(R.id.contentLength);
        pictureSelectLayout = (LinearLayout) findViewById(R.id.include_selecte_picture);
        descEditText = (EditText) findViewById(R.id.edit_box);

        // The counter starts at zero; the format string takes the current length.
        lengthTextView.setText(String.format(getString(R.string.group_chat_info_repot_edit_length), 0));
        descEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDescLength)});
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The length filter already caps input, so the substring only guards longer text;
                // for example 300 typed characters show 300.
                String content = s.length() > maxDescLength ? s.toString().substring(0, maxDescLength) : s.toString();
                lengthTextView.setText(String.format(getString(R.string.group_chat_info_repot_edit_length), content.length()));
                updateSendState();
            }
        });
        // Tapping or focusing the description hides the picture picker row.
        descEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSelectLayout.setVisibility(View.GONE);
            }
        });
        descEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pictureSelectLayout.setVisibility(View.GONE);
                }
            }
        });

        imageBox = (ImageBoxView) findViewById(R.id.imageBowView);
        // Four matches the limit checked in hasReachedImageLimit and the maximum passed to
        // pickImage.
        imageBox.setMaxSize(4);
        imageBox.setImageEvent(new ImageBoxView.OnImageClickListener() {
            @Override
            public void onImageClick(String path, ImageBoxBean imageBean) {
                AppUtils.hideSoftInput(inputMethodManager, imageBox.getWindowToken());
                updateSendState();
                // The "noImage" path is the box's add slot: it clears any selection and toggles
                // the picker row. An empty path is ignored, and any other path selects that entry
                // and opens it in the image editor, so the edited result later replaces this bean
                // in onImageCompressed.
                if (path.equals("noImage")) {
                    selectedImageBean = null;
                    if (pictureSelectLayout.getVisibility() == View.VISIBLE) {
                        pictureSelectLayout.setVisibility(View.GONE);
                    } else {
                        pictureSelectLayout.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.isEmpty(path)) {
                    return;
                } else {
                    selectedImageBean = imageBean;
                    // Remote and local paths take the same action here.
                    if (path.startsWith("http")) {
                        captureImageHelper = getCaptureImageHelper();
                        if (captureImageHelper != null) {
                            captureImageHelper.editorImage(path);
                        }
                    } else {
                        captureImageHelper = getCaptureImageHelper();
                        if (captureImageHelper != null) {
                            captureImageHelper.editorImage(path);
                        } else {
                            captureImageHelper.editorImage(path);
                        }
                    }
                }
            }
        });
        imageBox.setOnSizeChangeEvent(new ImageBoxView.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int size) {
                updateSendState();
            }
        });

        descTextView.setText(reportDesc);
    }


    @Override
    protected CaptureImageHelper getCaptureImageHelper() {
        if (captureImageHelper == null) {
            captureImageHelper = new CaptureImageHelper(this, this);
        }
        return captureImageHelper;
    }

    /**
     * Returns true while the box has fewer than four images; at four or more it shows a toast and
     * returns false, which stops search and album picks.
     */
    private boolean hasReachedImageLimit() {
        if (imageBox.getImgs().size() >= 4) {
            Toast.makeText(this, getString(R.string.too_more_pic), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void clickOnSearch(View view) {
        if (hasReachedImageLimit()) {
            SearchImageActivity.start(this, ImageSearchHotsType.SECRET, false);
        }
    }

    @Override
    public void clickOnCamera(View view) {
        // The camera is not gated by the image count.
        getCaptureImageHelper().startCamera();

    }

    @Override
    protected boolean isAlbumAllowed() {
        return hasReachedImageLimit();
    }

    @Override
    public void clickOnAlbum(View view) {
        if (isAlbumAllowed()) {
            this.pickingAlbum = true;
            getCaptureImageHelper().pickImage(imageBox.getImgs(), 4);
        }

    }


    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        super.onOtherResult(requestCode, data);
        // Request code 10 delivers a path to process as an image, and 53 delivers a path to remove
        // from the box.
        if (requestCode == 10) {
            onImageReturned(data.getStringExtra("path"));
        } else if (requestCode == 53) {
            String path = data.getStringExtra("path");
            imageBox.removeImage(path);
        }
    }

    @Override
    protected void onImageReturned(String path) {
        super.onImageReturned(path);
        // The field is cleared first, so each returned image gets a fresh ImageProcessTask.
        imageProcessTask = null;
        if (!StringUtils.isEmpty(path)) {
            if (imageProcessTask == null) {
                imageProcessTask = new ImageProcessTask(this);
            }
            imageProcessTask.processImage(path);
            // Toggles the picker row's visibility once processing has started.
            if (pictureSelectLayout.getVisibility() == View.VISIBLE) {
                pictureSelectLayout.setVisibility(View.GONE);
            } else {
                pictureSelectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.feedback_activity_actions, menu);
        sendMenuItem = menu.findItem(R.id.action_send_feedback);
        // Applies the stored state to the newly inflated item, because calls made before inflation
        // only recorded sendEnabled.
        setSendEnabled(this.sendEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_feedback:
                // Runs the task returned by getSubmitReportTask, which is created once and then
                // reused.
                this.getSubmitReportTask().execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateSendState() {
        // Both conditions are needed: text with zero images, or images with no text, keeps the
        // item disabled.
        if ((TextUtils.isEmpty(descEditText.getText().toString())) || imageBox.getImgs().size() <= 0) {
            setSendEnabled(false);
        } else {
            setSendEnabled(true);
        }
    }

    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        // Before the menu exists there is no item to style, so only the flag is kept and
        // invalidateOptionsMenu rebuilds the menu, whose onCreateOptionsMenu applies it.
        if (sendMenuItem == null) {
            invalidateOptionsMenu();
            return;
        }

        String title = getSendButtonText();
        // Colors the whole title with the primary color when enabled or the disabled color
        // otherwise, and sets the item's enabled state to match.
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        final ForegroundColorSpan fgcs = new ForegroundColorSpan(getResources().getColor(
                enabled ? R.color.colorPrimary : R.color.action_bar_action_disabled_text));
        ssb.setSpan(fgcs, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sendMenuItem.setTitle(ssb);
        sendMenuItem.setEnabled(enabled);
    }


    public String getSendButtonText() {
        return this.getString(R.string.action_send);
    }

    public SubmitReportTask getSubmitReportTask() {
        if (this.submitReportTask == null) {
            this.submitReportTask = new SubmitReportTask(this);
        }
        return this.submitReportTask;
    }

    private class ImageProcessTask extends LoggingAsyncTask {
        private String imagePath;
        private ProgressingDialog loadingDialog;


        @Override
        public Object call() throws IOException {
            return compressImage();
        }

        @Override
        protected void onSuccess(Object result) {
            onImageCompressed((Bitmap) result);
        }

        protected ImageProcessTask(Activity context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            // Clears the previous output path before the background work starts, so an earlier
            // image's path cannot be picked up.
            capturedImagePath = null;
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressingDialog(this.context);
            }
            this.loadingDialog.show();
        }

        public Bitmap compressImage() throws IOException {

            // Decodes the image scaled to the screen width; a null bitmap skips the write and is
            // returned as null, which onImageCompressed turns into a failure toast.
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, ReportActivity.this.displayMetrics.widthPixels);
            if (bitmap != null) {
                // The file is named by the current time in milliseconds, and its path is recorded
                // before writing; if compress returns false an IOException is thrown, so
                // onOwnException shows the failure toast instead of onSuccess running.
                File outputFile = new File(FileHelper.getOutputMediaDirectory(), System.currentTimeMillis() + ".jpg");
                capturedImagePath = outputFile.getPath();
                FileOutputStream fos = null;
                try {
                    fos = FileUtils.openOutputStream(outputFile);
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        throw new IOException("Compress image failed.");
                    }
                } finally {
                    // Closes the stream whether the write succeeded or threw.
                    IOUtils.closeQuietly(fos);
                }
            }
            return bitmap;
        }

        protected void onImageCompressed(final Bitmap bitmap) {
            // Images whose source path is remote are not added here.
            if (imagePath.startsWith("http")) {

                return;
            }

            if (bitmap == null) {
                contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
            } else {
                if (capturedImagePath != null) {
                    // Returns without adding when the source path is already in the box.
                    for (String existingPath : imageBox.getImgs()) {
                        if (imagePath.equals(existingPath)) {
                            return;
                        }
                    }

                    // With no selected bean the new JPEG is appended; with one, set by tapping an
                    // existing image, that entry gets the new path and bitmap in place, and the
                    // selection is cleared so the next image is appended.
                    if (selectedImageBean == null) {
                        imageBox.addImage(capturedImagePath, bitmap);
                    } else {
                        selectedImageBean.setPath(capturedImagePath);
                        selectedImageBean.setBitmap(bitmap);
                        imageBox.updateImage(selectedImageBean);
                        selectedImageBean = null;
                    }
                } else {
                    contextHelper.showToast("保存图片失败，请重新再试", Toast.LENGTH_SHORT);
                }
            }

        }

        @Override
        protected void onOwnException(Exception e) {
            contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
        }

        public void processImage(String path) {
            this.imagePath = path;
            LogUtil.debug("path:" + path);
            this.execute();
        }

        @Override
        protected void onFinally() {
            // Dismisses the dialog shown in onPreExecute whatever the outcome.
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    public class SubmitReportTask extends ProgressDialogTask {
        @Override
        public Object call() throws JSONException {
            return sendReport();
        }

        public SubmitReportTask(Activity context) {
            super(context);

        }

        /**
         * Returns null and posts nothing when the box is empty.
         */
        public JsonNode sendReport() throws JSONException {
            JsonNode result = null;

            int pathSize = imageBox.getImgs().size();
            Map<String, Object> params = new HashMap<>();
            if (imageBox.getImgs() != null && pathSize > 0) {
                ArrayList<String> images = new ArrayList<>();
                for (String path : imageBox.getImgs()) {

                    // Remote images are neither uploaded nor included in the request.
                    if (path.startsWith("http")) {
                        continue;
                    }

                    // A cached id is reused only when it is non-empty and the local file still
                    // exists; otherwise the file is sent as a multipart upload, and the id read
                    // from data.imgId is stored under this path.
                    if (uploadedImageIds.containsKey(path) && !TextUtils.isEmpty(uploadedImageIds.get(path)) && new File(path).exists()) {
                        images.add(uploadedImageIds.get(path));
                    } else {
                        Map<String, Object> imageParams = new HashMap<>();
                        imageParams.put("file", new File(path));
                        String imageJson = httpHelper.multipartPost("upload/image", imageParams).toString();
                        // A response without a data object throws JSONException, which leaves
                        // call.
                        JSONObject json = new JSONObject(imageJson);
                        json = json.getJSONObject("data");

                        String item = json.optString("imgId");
                        images.add(item);
                        uploadedImageIds.put(path, item);
                    }
                }
                // The imagesId[] field is added only when at least one id was collected; a box
                // holding only remote images posts without it.
                if (images.size() > 0) {
                    params.put("imagesId[]", images);
                }

                params.put("cid", reportId);
                params.put("type", reportType);
                params.put("description", descEditText.getText().toString());


                result = httpHelper.post("chat/group/report", params);
            }

            return result;
        }

        @Override
        protected void onDataReceived(JsonNode result, JsonNode error) {

            // Confirms with a toast and closes the screen.
            contextToast.showToast(R.string.toast_reported, Toast.LENGTH_SHORT);
            ReportActivity.this.finish();
        }

        @Override
        protected void onOwnException(Exception e) {
            // On failure the screen stays open with the entered text and images.
            contextToast.showToast(R.string.toast_report_failed, Toast.LENGTH_SHORT);
        }
    }
}
