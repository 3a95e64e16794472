/*
 * Hosts a tabbed feedback screen with one tab per MyFeedbackType constant, a send action in the
 * action bar, and a way to attach images. The PanelListener callbacks (onVisibilityChanged,
 * onEnabledChanged, onReset) set the send item's title, colour and enabled state, and open a
 * camera-or-gallery chooser. Chosen images come back through CaptureImageHelper or
 * onActivityResult and pass through processImage to one reused SaveImageTask. That task rescales
 * each image, writes it as a JPEG and hands the path and bitmap to the pager's first page. Sending
 * and every image result go to adapter.getItem(0), which is cast to FeedbackFragment, so page 0
 * must be that fragment.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.LoggingAsyncTask;
import com.belvinia.mifengapp.mifeng.models.entities.feedback.MyFeedbackType;
import com.belvinia.mifengapp.mifeng.models.helpers.CaptureImageHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.fragments.FeedbackFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.PanelListener;
import com.belvinia.mifengapp.mifeng.ui.apdaters.e.FeedbackPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 提供反馈的地方
 */
public class FeedbackActivity extends BaseMimiActivity implements PanelListener {
    /**
     * Opens the feedback screen.
     *
     * @param context The starting context.
     */
    public static void start(Context context) {
        // Launches with a bare explicit intent; no extras are passed.
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
    private ViewPager viewPager;
    private FeedbackPagerAdapter adapter;
    /**
     * Built once by onReset and kept, so later resets re-show the same dialog instead of building
     * a new one.
     */
    private AlertDialog chooserDialog;
    private CaptureImageHelper captureImageHelper;
    /**
     * Created on the first image and reused for every later image.
     */
    private SaveImageTask saveImageTask;
    /**
     * Null until onCreateOptionsMenu runs; the callbacks check it and call invalidateOptionsMenu
     * while it is still null.
     */
    private MenuItem sendMenuItem;
    /**
     * Last value given to onVisibilityChanged, re-applied whenever the menu is inflated.
     */
    private boolean sendEnabled;
    /**
     * Output path written by SaveImageTask: cleared in onPreExecute and set only once a decoded
     * bitmap is about to be written, so showResult can tell whether a file path was produced.
     */
    private String imagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<BaseTab> list = new ArrayList<BaseTab>();
        //初始化tabs
        for (int i = 0; i < MyFeedbackType.values().length; i++) {
            MyFeedbackType type = MyFeedbackType.values()[i];
            list.add(new MainTabItem(this, type.getTitle(), false, MainTabItem.MODE_NORMAL));
        }
        adapter = new FeedbackPagerAdapter(getSupportFragmentManager(), viewPager.getId());
        viewPager.setAdapter(adapter);

        // Binds the tab strip to the pager so the tabs and pages stay in step.
        getActionBarHelper().setupTabs(list, viewPager);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feedback_activity_actions, menu);
        sendMenuItem = menu.findItem(R.id.action_send_feedback);
        // Callbacks may have fired before the menu existed, so the stored state is applied to the
        // freshly inflated item here.
        onVisibilityChanged(sendEnabled);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_send_feedback:
                // The submit logic lives in the fragment; the cast fails if page 0 is not a
                // FeedbackFragment.
                FeedbackFragment feedbackFragment = (FeedbackFragment) adapter.getItem(0);
                feedbackFragment.submit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    private void updateSendItem(String title) {
        // A null or empty title disables the item; any other title enables it.
        sendMenuItem.setEnabled(!TextUtils.isEmpty(title));
        sendMenuItem.setTitle(title);
    }
    @Override
    public void onReset() {
        // The first call builds and shows the dialog; later calls only re-show it when it is
        // hidden, so repeated resets never stack dialogs.
        if (chooserDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            builder.setTitle(R.string.pleaseSelect);
            builder.setItems(R.array.choose_image_from, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 starts the camera and index 1 picks one image, matching the order of
                    // R.array.choose_image_from; any other index does nothing.
                    switch (which) {
                        case 0:
                            getCaptureImageHelper().startCamera();
                            break;
                        case 1:
                            getCaptureImageHelper().pickImageSingle();
                            break;
                    }
                }
            });
            chooserDialog = builder.show();
        } else {
            if (!chooserDialog.isShowing()) {
                chooserDialog.show();
            }
        }
    }
    @Override
    public void onVisibilityChanged(boolean enabled) {
        sendEnabled = enabled;
        // Before the menu exists, the state is only stored; invalidateOptionsMenu leads to
        // onCreateOptionsMenu, which calls back here with sendEnabled.
        if (sendMenuItem == null) {
            invalidateOptionsMenu();
        } else {
            //设置文字内容
            String next = onNextDisabled();
            SpannableStringBuilder builder = new SpannableStringBuilder(next);
            ForegroundColorSpan span = new ForegroundColorSpan(
                    getResources().getColor(
                            enabled ? R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text));
            // The span runs from 0 to the full length, so the whole label takes the enabled or
            // disabled colour.
            builder.setSpan(span, 0, next.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sendMenuItem.setTitle(builder);
            sendMenuItem.setEnabled(enabled);
        }
    }
    /**
     * Despite its name, this always returns the send label and has no other effect.
     */
    public String onNextDisabled() {
        return getString(R.string.action_send);
    }
    @Override
    public void onEnabledChanged(boolean enabled) {
        // When enabled, the send item gets a null title, which disables it, and the keyboard is
        // hidden. Otherwise the send title is restored and then recoloured.
        if (enabled) {
            if (sendMenuItem != null) {
                updateSendItem(null);
            }
            //隐藏目前的软键盘
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            if (sendMenuItem == null) {
                invalidateOptionsMenu();
            } else {
                updateSendItem(getResources().getString(R.string.action_send));
                // updateSendItem always enables the item; this call then sets colour and enabled
                // state from the stored sendEnabled.
                onVisibilityChanged(sendEnabled);
            }
        }
    }
    protected CaptureImageHelper getCaptureImageHelper() {
        // Built lazily; both single and list results are fed one path at a time into processImage.
        if (captureImageHelper == null) {
            captureImageHelper = new CaptureImageHelper(this, new CaptureImageHelper.ReturnedImageHandler() {
                @Override
                public void handleReturnedImage(String imagePath) {
                    processImage(imagePath);
                }
                @Override
                public void handleReturnedImageList(ArrayList<String> imagePathList) {
                    for (int i = 0; i < imagePathList.size(); i++) {
                        processImage(imagePathList.get(i));
                    }
                }
            });
        }
        return captureImageHelper;
    }
    protected void processImage(String imagePath) {
        // Paths that StringUtils.isEmpty reports true for are ignored. The task is created lazily, and the same
        // instance is reused for every image.
        if (!StringUtils.isEmpty(imagePath)) {
            if (saveImageTask == null) {
                saveImageTask = new SaveImageTask(this);
            }
            saveImageTask.start(imagePath);
        }
    }
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // handlerImageIntent is consulted first for every OK result. Code 10 reads the path
            // extra only when the helper did not handle it, while code 4 reads it whatever the
            // helper returned.
            if (!getCaptureImageHelper().handlerImageIntent(requestCode, resultCode, intent) && requestCode == 10) {
                processImage(intent.getStringExtra("path"));
            } else if (requestCode == 4) {
                processImage(intent.getStringExtra("path"));
            } else if (requestCode == 53) {
                String path = intent.getStringExtra("path");
                FeedbackFragment feedbackFragment = (FeedbackFragment) adapter.getItem(0);
                // Code 53 passes the path straight to the fragment, skipping the rescale-and-save
                // step.
                feedbackFragment.addImage(path);
            }
        }
    }
    /**
     * start stores the source path and calls execute. onPreExecute clears the output path and
     * shows a progress dialog, call runs compressImage, and its bitmap goes to showResult through
     * onSuccess. onOwnException shows a failure toast, and onFinally dismisses the dialog.
     */
    private class SaveImageTask extends LoggingAsyncTask {
        /**
         * Source path to decode; it shadows the activity's field, which is reached as
         * FeedbackActivity.this.imagePath.
         */
        private String imagePath;
        private ProgressingDialog loadingDialog;
        protected SaveImageTask(Activity activity) {
            super(activity);
        }
        @Override
        public Object call() throws IOException {
            return compressImage();
        }
        @Override
        protected void onSuccess(Object data) {
            showResult((Bitmap) data);
        }
        @Override
        protected void onPreExecute() {
            // Clearing the path first keeps a previous image's output from being reported for this
            // one.
            FeedbackActivity.this.imagePath = null;
            if (loadingDialog == null) {
                loadingDialog = new ProgressingDialog(context);
            }
            loadingDialog.show();
        }
        public Bitmap compressImage() throws IOException {
            // Decodes the source, passing the screen width in pixels as the scaling target.
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, displayMetrics.widthPixels);
            if (bitmap != null) {
                // The file name is the current epoch milliseconds plus ".jpg", placed in
                // FileHelper's media output directory.
                File outFile = new File(FileHelper.getOutputMediaDirectory(), System.currentTimeMillis() + ".jpg");
                FeedbackActivity.this.imagePath = outFile.getPath();
                FileOutputStream out = null;
                boolean success = false;
                try {
                    out = org.apache.commons.io.FileUtils.openOutputStream(outFile);
                    // Writes at JPEG quality 100; compress reports failure through its return
                    // value, not an exception.
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    // Runs even when compress throws, so the stream is closed on every path.
                    IOUtils.closeQuietly(out);
                }
                if (!success) {
                    // The throw replaces the bitmap as the result, so a half-written file is never
                    // handed to the fragment.
                    throw new IOException("Compress image failed.");
                }
            } else {
                // A failed decode returns null without touching the output path; showResult then
                // shows the processing-failed toast.
                return null;
            }
            return bitmap;
        }
        protected void showResult(Bitmap bitmap) {
            // Three outcomes: no bitmap, no output path, or a preview added to page 0 with both
            // path and bitmap.
            if (bitmap == null) {
                contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
            } else if (FeedbackActivity.this.imagePath == null) {
                contextHelper.showToast("保存图片失败，请重新再试", Toast.LENGTH_SHORT);
            } else {
                FeedbackFragment feedbackFragment = (FeedbackFragment) adapter.getItem(0);
                feedbackFragment.addPreviewImage(FeedbackActivity.this.imagePath, bitmap);
            }
        }
        @Override
        protected void onOwnException(Exception ex) {
            contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_SHORT);
        }
        public void start(String imagePath) {
            this.imagePath = imagePath;
            execute();
        }
        @Override
        protected void onFinally() {
            // loadingDialog is created in onPreExecute, so this relies on that hook having run
            // first.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
