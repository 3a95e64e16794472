/*
 * Shows a list of invite targets and the user's friend count, and handles an incoming link that
 * adds a friend. The menu is one contact entry followed by four social share targets. Which
 * contact entry appears depends on whether contact access is still unauthorized. The list is
 * rebuilt when the remote config changes the free SMS flag or when a contact upload broadcast
 * arrives. Tapping an item first needs the user's phone number, which is read from private
 * preferences or loaded by the shared InvitationTask. The tap then asks for contact permission,
 * opens the contacts web page, or hands the share to a share controller. While the activity is
 * started, a local broadcast receiver follows contact upload progress and shows a blocking
 * progress dialog.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.tasks.InvitationTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.share.InviteMenuItem;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.AddFriendShareController;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InviteList;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviteActivity extends BaseMimiActivity {

    private static final Logger logger = LoggerFactory.getLogger(InviteActivity.class);
    private UploadContactReceiver uploadContactReceiver;
    private InviteList inviteList;
    private TextView friendsCountView;
    /**
     * Cached config copy; only its free SMS flag is updated from the fresh config loaded in
     * onCreate.
     */
    private AppConfigModule appConfig;
    private InvitationTask loadingTask;
    private String shareContent;
    /**
     * Created together with the receiver on the first onStart and reused for each later
     * registration.
     */
    private IntentFilter receiverFilter;

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteActivity.class);
        context.startActivity(intent);
    }

    private void findViews() {
        inviteList = (InviteList) findViewById(R.id.invite_list);
        friendsCountView = (TextView) findViewById(R.id.friends_count);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invite);

        findViews();

        appConfig = AppConfigManager.getInstance(this).getConfigModule();

        shareContent = getString(R.string.invite_share_new_content);

        setupMenu();

        // A launch with a data URI carries an add-friend request. The request is sent only when
        // pno and snsType are both non-empty; openId may be null or empty.
        if (getIntent().getData() != null) {
            String pno = getIntent().getData().getQueryParameter("pno");
            String snsType = getIntent().getData().getQueryParameter("snsType");
            String openId = getIntent().getData().getQueryParameter("openId");
            if (StringUtils.isNotEmpty(pno) && StringUtils.isNotEmpty(snsType)) {
                // setParams stores the values and starts the request at once.
                new AddFriendTask(this).setParams(pno, snsType, openId);
            }
        }

        // Shows the stored count now, and again after the phone number load finishes.
        updateFriendsCount();

        getLoadingTask().loadPhoneNumber(new InvitationTask.PhoneNumberCallback() {
            @Override
            public void onPhoneNumberLoaded(String userPhoneNumber) {
                updateFriendsCount();
            }
        });

        AppConfigManager.getInstance(this).loadConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onFinish(AppConfigModule appConfigModule) {
                // Compares against the cached copy so the list is rebuilt only when the flag
                // actually changed. removeAllViews comes first because setupMenu appends items to
                // the list.
                if (appConfig.isFreeSmsInvitationEnabled() != appConfigModule.isFreeSmsInvitationEnabled()) {
                    appConfig.setFreeSmsInvitationEnabled(appConfigModule.isFreeSmsInvitationEnabled());
                    inviteList.removeAllViews();
                    setupMenu();
                }
            }
        });
    }

    private void setupMenu() {
        InviteMenuItem[] items;
        // The two arrays differ only in their first item: CONTACT while contact access is
        // unauthorized, CONTACTAUTHORED otherwise.
        if (AppFacade.instance().getCommonStorage().isContactUnAuthorized()) {
            items = new InviteMenuItem[] { InviteMenuItem.CONTACT, InviteMenuItem.WEIXIN_TIMELINE,
                                        InviteMenuItem.WEIXIN_MESSAGE,
                                        InviteMenuItem.QZONE, InviteMenuItem.QQ };
        } else {
            items = new InviteMenuItem[] { InviteMenuItem.CONTACTAUTHORED, InviteMenuItem.WEIXIN_TIMELINE,
                                        InviteMenuItem.WEIXIN_MESSAGE,
                                        InviteMenuItem.QZONE, InviteMenuItem.QQ };
        }
        inviteList.addItems(null, Arrays.asList(items));
        inviteList.setItemClickListener(new InviteList.ItemClickListener() {
            @Override
            public void onItemClick(final InviteMenuItem item) {
                // The phone number is read under the private "phoneNumber" key. Only when it is
                // absent does the tap wait for a load before sharing.
                String phoneNumber = preferencesHelper.getPrivate(String.class, "phoneNumber", null);
                if (phoneNumber != null) {
                    shareTo(item, phoneNumber);
                } else {
                    getLoadingTask().loadPhoneNumber(new InvitationTask.PhoneNumberCallback() {
                        @Override
                        public void onPhoneNumberLoaded(String userPhoneNumber) {
                            shareTo(item, userPhoneNumber);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes no callback, so no share or count refresh is chained to this reload.
        getLoadingTask().loadPhoneNumber(null);
    }

    @Override
    protected void returnToFeed() {
        // Leaves for the navigation screen with load type 0.
        NavigationActivity.startWithLoadType(this, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver and filter are made only once. The filter matches the uploader's action in
        // the default category.
        if (uploadContactReceiver == null) {
            uploadContactReceiver = new UploadContactReceiver(this);
            receiverFilter = new IntentFilter(ContactUploader.uploadAction);
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // Paired with the unregister in onStop, so upload broadcasts are handled only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadContactReceiver, receiverFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (uploadContactReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadContactReceiver);
        }
    }

    private void requestContactPermission() {
        // The three tracking events record the pre-permission dialog being shown, granted and
        // skipped. A grant requests a full contact upload, whose progress then reaches
        // UploadContactReceiver; a skip does nothing.
        PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, getEventBus(),
                EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SHOW_ONBOARDING,
                EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_GRANT_ONBOARDING,
                EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SKIP_ONBOARDING,
                new PrePermissionDialog.Callback() {
                    @Override
                    public void onGranted() {
                        ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
                    }

                    @Override
                    public void onSkipped() {
                    }
                });
    }

    private void shareTo(InviteMenuItem item, String userPhoneNumber) {
        String data = shareContent;

        ShareAction shareAction = null;
        switch (item) {
        // CONTACT does nothing once access is authorized; in that state setupMenu shows
        // CONTACTAUTHORED instead.
        case CONTACT:
            if (AppFacade.instance().getCommonStorage().isContactUnAuthorized()) {
                requestContactPermission();
            }
            break;
        // Either asks for permission or opens the contacts web page. Neither contact item sets a
        // share action, so nothing is shared for them.
        case CONTACTAUTHORED:
            if (AppFacade.instance().getCommonStorage().isContactUnAuthorized()) {
                requestContactPermission();
            } else {
                WebViewActivity.startWithPath(this, "contacts");
            }
            break;
        case WEIXIN_TIMELINE:
            shareAction = ShareAction.WEIXIN_TIMELINE;
            break;
        case WEIXIN_MESSAGE:
            shareAction = ShareAction.WEIXIN_FRIEND;
            break;
        case QZONE:
            shareAction = ShareAction.QZONE;
            break;
        case QQ:
            shareAction = ShareAction.QQ;
            break;
        default:
            // An item not listed here is logged and nothing is shared.
            logger.error("Unsupported menu item: " + item);
            break;
        }

        if (shareAction != null) {
            // The share controller gets the item's enum name along with the share text.
            new AddFriendShareController(this, item.name(), shareContent).share(shareAction);
        }
    }

    private void updateFriendsCount() {
        // Reads the cached count from common storage; AddFriendTask updates that storage before
        // calling this.
        int friendsCount = appFacade.getCommonStorage().getFriendsCount();
        friendsCountView.setText(AppUtils.formatFriendCount(this, friendsCount));
    }

    /**
     * Lazily creates one InvitationTask that every phone number load shares. It turns the
     * title-bar progress indicator on before a run and off in onFinally.
     */
    private InvitationTask getLoadingTask() {
        if (loadingTask == null) {
            loadingTask = new InvitationTask(this, false) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected void onFinally() {
                    super.onFinally();
                    setProgressBarIndeterminateVisibility(false);
                }
            };
        }
        return loadingTask;
    }

    /**
     * Maps upload states from the "uploadState" extra, which defaults to 2 when absent. State 0
     * shows the progress dialog, 1 and 2 dismiss it and rebuild the menu, and 3 dismisses it and
     * opens the contacts web page. Other values are ignored.
     */
    public class UploadContactReceiver extends BroadcastReceiver {

        private ProgressingDialog dialog;

        public UploadContactReceiver(Context context) {
            // The dialog cannot be cancelled by back or by outside taps, so it stays until a later
            // state broadcast dismisses it.
            dialog = new ProgressingDialog(InviteActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            contextHelper = new ToastHelper(context);
        }

        @Override
        public void onReceive(Context context, Intent callBackIntent) {
            if (TextUtils.equals(callBackIntent.getAction(), ContactUploader.uploadAction)) {
                int uploadState = callBackIntent.getIntExtra("uploadState", 2);
                switch (uploadState) {
                case 1:
                case 2:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // removeAllViews comes before setupMenu so items are not appended twice, since
                    // the contact item may change kind after an upload.
                    inviteList.removeAllViews();
                    setupMenu();
                    break;
                case 0:
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                default:
                    break;
                case 3:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    WebViewActivity.startWithPath(InviteActivity.this, "contacts");
                    break;
                }
            }
        }
    }

    /**
     * Posts the add-friend parameters from the launch URI to "friend/add". On success it stores
     * any returned friendCount, refreshes the count view and shows a success toast. Any failure
     * shows the invite error toast instead.
     */
    private class AddFriendTask extends HttpAsyncTask {

        private String phoneNumber;
        private String snsType;
        private String openId;

        @Override
        public Object call() {
            return requestAddFriend();
        }

        protected AddFriendTask(Context context) {
            super(context);
        }

        public JsonNode requestAddFriend() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("pno", phoneNumber);
            params.put("snsType", snsType);
            params.put("openId", openId);
            return httpHelper.post("friend/add", params);
        }

        @Override
        protected void onDataReceived(JsonNode result, JsonNode root) throws JsonParseException {
            // Without a friendCount field the stored count stays as it is, but the view is still
            // refreshed.
            if (result != null && result.has("friendCount")) {
                int friendCount = httpHelper.parse(result, int.class, "friendCount");
                app.getCommonStorage().updateFriendsCount(friendCount);
            }

            updateFriendsCount();
            contextToast.showToast(R.string.add_friend_success, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_invite_phone_error, Toast.LENGTH_SHORT);
        }

        public void setParams(String pno, String snsType, String openId) {
            // The fields are set before execute so that call() reads this launch's values.
            this.phoneNumber = pno;
            this.snsType = snsType;
            this.openId = openId;
            execute();
        }
    }

}
