/*
 * Base for tasks that produce a File on a background worker while a progress dialog is shown.
 * Subclasses implement prepareFile. startWithListener stores an optional callback and starts the
 * task, call runs prepareFile, and onSuccess hands the result to the callback. Dismissing the
 * dialog or receiving a CancelTaskEvent from the activity's event bus cancels the running work.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.CancelTaskEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;

public abstract class FileTask extends LoggingAsyncTask implements EventHandler<CancelTaskEvent> {

    protected FileCallback fetchFile;

    private ToastHelper toast;

    private ProgressingDialog progressDialog;
    private EventBus eventManager;

    protected FileTask(final Activity activity) {
        super(activity);

        // The activity must be a BaseMimiActivity, or this cast throws ClassCastException during
        // construction.
        eventManager = ((BaseMimiActivity) activity).getEventBus();

        toast = new ToastHelper(activity);
        progressDialog = new ProgressingDialog(activity);
        // Any dismissal of the dialog, whether by the user or by this class, calls cancel, which
        // does nothing once the task is idle.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                cancel();
            }

        });

        // Registers for CancelTaskEvent so that a cancel sent on the event bus reaches this task.
        eventManager.register(CancelTaskEvent.class, this);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onFinally() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onEvent(final CancelTaskEvent event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // cancel returns true only when the running future was actually cancelled, so the debug
        // line is written only in that case.
        if (cancel()) {
            logger.debug("Killed background thread " + this);
        }
    }

    @Override
    public Object call() {
        return loadFile();
    }

    public File loadFile() {
        return prepareFile();
    }

    @Override
    protected void onSuccess(final Object result) {
        // Casts the result to File; a null result from prepareFile reaches the callback as null.
        onFileReady((File) result);
    }

    protected void onFileReady(final File file) {
        if (fetchFile != null) {
            fetchFile.onSuccess(file, this);
        }
    }

    @Override
    protected void onOwnException(final Exception e) {
        // With a callback, fall back to the app icon so the caller still gets a file.
        if (fetchFile != null) {
            fetchFile.onSuccess(AppUtils.saveResourceToTempFile(context, "ico.jpg", R.drawable.ico), this);
        } else {
            toast.showToast(R.string.toast_get_image_failed, Toast.LENGTH_SHORT);
        }
    }

    public void startWithListener(final FileCallback fetchImage) {
        this.fetchFile = fetchImage;

        execute();
    }

    /**
     * 获取文件如果不能设置为NULL，
     * 此方法中，调用onOwnExecption()的时候，onSuccess()也会被执行的。千万要处理好
     */
    public abstract File prepareFile();


    public interface FileCallback {

        void onSuccess(File image, FileTask task);

    }

    /**
     * Returns null when reading fails, after passing the exception to onOwnException, so a caller
     * with a callback set also receives the fallback icon file.
     */
    public byte[] readBytes(File file) {
        byte[] data = null;
        try {
            data = org.apache.commons.io.FileUtils.readFileToByteArray(file);
        } catch (Exception e) {
            LogUtil.debug("错误:" + e);
            onOwnException(e);
            logger.error("Failed to read file to byte array: " + e);
        }
        return data;
    }

}
