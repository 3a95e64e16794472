/*
 * Onboarding screen that starts a full contact upload as soon as it is created, without a
 * pre-permission dialog. It then waits for the result on ContactUploader.uploadAction broadcasts
 * while it is started. State 1 goes straight to NavigationActivity. State 2 triggers one delayed
 * retry when contact access is still unauthorized, and otherwise also goes home. Back presses are
 * ignored.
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
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class EnableFriendCircleActivity2 extends BaseMimiActivity {

    /**
     * The field is static, so every instance of the screen shares the count for the life of the
     * process, and nothing in this class resets it. Only one retry in total is possible, not one
     * per visit.
     */
    private static int retryCount;

    private UploadStateReceiver uploadReceiver;
    private IntentFilter uploadFilter;
    private Runnable retryTask;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, EnableFriendCircleActivity2.class);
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
        setContentView(R.layout.activity_enable_friend_circle_2);

        appFacade.getCommonStorage().setShownContactPrePermissionDialogInGuide(true);

        if(appFacade.getCommonStorage().isNewUser()){
            EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_SHOW_2);
        }

        // The upload is requested directly in onCreate, whereas EnableFriendCircleActivity1 waits
        // for the dialog's grant.
        ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver and filter are built once and reused across each onStart/onStop pair.
        if (uploadReceiver == null) {
            uploadReceiver = new UploadStateReceiver(this);
            uploadFilter = new IntentFilter(ContactUploader.uploadAction);
            uploadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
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
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
        }
    }

    private class UploadStateReceiver extends BroadcastReceiver {

        public UploadStateReceiver(Context ctx) {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ContactUploader.uploadAction)) {
                // A missing extra counts as 2 and goes through the retry-or-leave branch. State 0
                // and unknown values fall through the switch with no effect.
                int state = intent.getIntExtra("uploadState", 2);
                switch (state) {
                    case 1:
                        skipAndNavigateHome();
                        break;
                    case 2:
                        // retry once if the contact permission has not been granted yet
                        if (appFacade.getCommonStorage().isContactUnAuthorized() && retryCount < 1) {
                            scheduleRetryUpload();
                            retryCount++;
                        } else {
                            skipAndNavigateHome();
                        }
                        break;
                }
            }
        }
    }
    /**
     * Stores the skip flag, opens NavigationActivity with load type 0 and finishes this screen.
     */
    private void skipAndNavigateHome() {
        appFacade.getCommonStorage().setSkipEnableFriendCircleActivity(true);
        NavigationActivity.startWithLoadType(this, 0);
        finish();
    }

    /**
     * One runnable is reused so that onDestroy can cancel it. The new upload request fires 5000 ms
     * later on the main looper.
     */
    private void scheduleRetryUpload() {
        if(retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
                }
            };
        }
        mainHandler.postDelayed(retryTask, 5 * 1000);
    }
}
