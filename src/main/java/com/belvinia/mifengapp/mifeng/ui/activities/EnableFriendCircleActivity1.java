/*
 * Onboarding screen that shows a contact pre-permission dialog 800 ms after creation and, if
 * access is granted, asks ContactUploader for a full upload. Upload progress arrives as local
 * broadcasts on ContactUploader.uploadAction. The inner receiver hears them only between onStart
 * and onStop. State 0 puts up a blocking progress dialog, and states 1 and 2 close it and move on
 * to NavigationActivity. Back presses are swallowed, so the screen is left only through that
 * broadcast path.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class EnableFriendCircleActivity1 extends BaseMimiActivity {

    private Runnable showPermissionTask;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UploadContactReceiver uploadReceiver;
    private IntentFilter uploadFilter;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that callers holding a non-activity context can start the
     * screen.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, EnableFriendCircleActivity1.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    @Override
    protected void bindBackListener() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void returnToFeed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_friend_circle_1);

        // The flag is set at creation, before the dialog appears, so it stays set even if the
        // activity is destroyed during the 800 ms delay.
        appFacade.getCommonStorage().setShownContactPrePermissionDialogInGuide(true);

        if(appFacade.getCommonStorage().isNewUser()){
            EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_SHOW_1);
        }

        // The runnable is kept in a field so that onDestroy can remove the same instance from
        // mainHandler.
        if (showPermissionTask == null) {
            showPermissionTask = new Runnable() {
                @Override
                public void run() {
                    showPermissionDialog();
                }
            };
        }
        // Posting with an 800 ms delay makes the dialog appear after onCreate has returned. If
        // onDestroy runs first, it removes the pending post.
        mainHandler.postDelayed(showPermissionTask, 800);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver and filter are built once and then reused, so each onStart re-registers the
        // same instance that the previous onStop unregistered.
        if (uploadReceiver == null) {
            uploadReceiver = new UploadContactReceiver(this);
            uploadFilter = new IntentFilter(ContactUploader.uploadAction);
            uploadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // Because registration lasts only from onStart to onStop, upload broadcasts sent while the
        // screen is stopped are not seen here.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, uploadFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showPermissionTask != null) {
            mainHandler.removeCallbacks(showPermissionTask);
        }
    }

    private void showPermissionDialog() {
        PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, this.getEventBus(),
                EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SHOW_ONBOARDING, EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_GRANT_ONBOARDING,
                EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SKIP_ONBOARDING, new PrePermissionDialog.Callback() {
                    @Override
                    public void onGranted() {
                        // Only a grant starts the upload. onSkipped does nothing, so after a skip
                        // the screen stays open with nothing further happening.
                        ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
                    }

                    @Override
                    public void onSkipped() {

                    }
                });
    }

    public class UploadContactReceiver extends BroadcastReceiver {

        /**
         * The dialog is made non-cancelable, so neither back nor an outside touch can dismiss it
         * while state 0 is in effect.
         */
        private ProgressingDialog loadingDialog;

        public UploadContactReceiver(Context ctx) {
            loadingDialog = new ProgressingDialog(EnableFriendCircleActivity1.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            contextHelper = new ToastHelper(ctx);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ContactUploader.uploadAction)) {
                // A missing extra reads as 2, so a broadcast without a state closes the dialog and
                // navigates home just like a finished one. Values other than 0, 1 and 2 are
                // ignored.
                int state = intent.getIntExtra("uploadState", 2);
                switch (state) {
                    case 0:
                        // The isShowing check stops repeated state-0 broadcasts from calling show
                        // again on a dialog that is already up.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        break;
                    case 1:
                    case 2:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        skipAndNavigateHome();
                        break;
                }
            }
        }
    }

    /**
     * Stores the skip flag in common storage, opens NavigationActivity with load type 0 and then
     * finishes, which removes this screen from the back stack.
     */
    private void skipAndNavigateHome() {
        appFacade.getCommonStorage().setSkipEnableFriendCircleActivity(true);
        NavigationActivity.startWithLoadType(this, 0);
        finish();
    }
}
