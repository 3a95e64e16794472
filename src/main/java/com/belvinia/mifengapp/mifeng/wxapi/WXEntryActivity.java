/*
 * Handles the results the WeChat Open SDK returns after the app sends a share message or an
 * authorization request, then sends the user on or closes. onCreate builds an IWXAPI and gives it
 * the launching intent, and the SDK then calls onReq or onResp on this activity. For some share
 * transactions onResp stores a "shared_to_weixin_timeline" flag in private preferences. The two
 * static helpers read that flag to decide whether the user must share to the timeline first. When
 * a share is needed, they start a timeline image share that carries an R.id transaction id.
 */
package com.belvinia.mifengapp.mifeng.wxapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.share.WeixinShareHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.AssociatedWithWeixinActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.SendAnonymousLetterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InvitationShareController;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseMimiActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the SDK data from the intent and calls this activity's onReq or
        // onResp. It runs in onCreate, so the result is handled as soon as the SDK launches the
        // activity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getActionBar returns null when the theme has no action bar, so the call is guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Requests that WeChat starts are ignored, and this method does not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code other than ERR_OK, such as a cancel or a denial, skips every branch and
        // only finishes the activity.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                // the transaction carries the resource id given when the share was sent
                long transactionId = Long.valueOf(resp.transaction);
                // Each branch matches one transaction id with its own handling, and an id that
                // matches none of them only finishes.
                if (transactionId == 2131820680L) {
                    // The flag is stored before the dialog opens, so the share counts as done even
                    // if the user leaves without pressing the button. The activity stays open
                    // until that button's listener calls finish.
                    preferencesHelper.savePrivate(true, "shared_to_weixin_timeline");
                    TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
                    dialog.setMessage(R.string.card_small_circle_unlock_shared_dialog_message);
                    dialog.setNegativeButton(R.string.default_negative_button_text_only, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WXEntryActivity.this.finish();
                        }
                    });
                    dialog.show();
                } else if (transactionId == 2131820675L) {
                    preferencesHelper.savePrivate(true, "shared_to_weixin_timeline");
                    // After the flag is recorded, the letter screen starts and this activity
                    // finishes, so Back does not return here.
                    SendAnonymousLetterActivity.start(this);
                    finish();
                } else if (transactionId == 2131820677L) {
                    // Both of these branches only report an analytics event, using the localized
                    // name of the share target as its value. They do not set the flag.
                    EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.RED_ENVELOPE, getString(ShareAction.WEIXIN_FRIEND.nameResId()));
                    finish();
                } else if (transactionId == 2131820678L) {
                    EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.RED_ENVELOPE, getString(ShareAction.WEIXIN_TIMELINE.nameResId()));
                    finish();
                } else if (transactionId == 2131820679L) {
                    // This branch only records the flag and shows nothing.
                    preferencesHelper.savePrivate(true, "shared_to_weixin_timeline");
                    finish();
                } else {
                    finish();
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                // The cast to SendAuth.Resp holds because the type is COMMAND_SENDAUTH. finish
                // only marks the activity to close, so the start call after it still runs with
                // this activity as context.
                finish();
                AssociatedWithWeixinActivity.start(this, ((SendAuth.Resp) resp).code);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The anonymous letter screen opens directly unless the config requires an invitation share
     * and the flag is not yet set. For example, mustShareInvitation=true with shared=false shows
     * the dialog, and every other combination starts the letter screen. If the timeline share
     * started from the dialog fails, the letter screen still opens. A successful share comes back
     * through onResp.
     */
    public static void sendAnonymousLetterAfterShare(final Activity activity, DisplayMetrics displayMetrics, EventBus eventBus) {
        PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();
        final boolean mustShareInvitation = AppConfigManager.getInstance(activity).getConfigModule().isMustShareInvitation();
        // The flag reads as false when it has never been stored.
        boolean shared = preferencesHelper.getPrivate(boolean.class, "shared_to_weixin_timeline", Boolean.valueOf(false)).booleanValue();
        if (mustShareInvitation && !shared) {
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(activity, displayMetrics, eventBus);
            dialog.setMessage(R.string.dialog_message_anonymous_letter_not_enabled);
            // The null listener means Cancel only closes the dialog.
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.dialog_button_add_friend, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new InvitationShareController(activity).shareImageToTimeline(R.id.weixin_transaction_id_anonymous_letter, new WeixinShareHelper.ShareFailedCallback() {
                        @Override
                        public void onFailed() {
                            SendAnonymousLetterActivity.start(activity);
                        }
                    });
                }
            });
            dialog.show();
        } else {
            SendAnonymousLetterActivity.start(activity);
        }
    }

    /**
     * This works the opposite way from sendAnonymousLetterAfterShare. If the user has already
     * shared, a dialog offers a text invitation. If not, the timeline image share starts at once,
     * and InviteActivity opens if that share fails.
     */
    public static void showUnlockShareDialog(final Activity activity, DisplayMetrics displayMetrics, EventBus eventBus) {
        boolean shared = AppFacade.instance().getPreferencesHelper().getPrivate(boolean.class, "shared_to_weixin_timeline", Boolean.valueOf(false)).booleanValue();
        if (shared) {
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(activity, displayMetrics, eventBus);
            dialog.setMessage(R.string.card_small_circle_unlock_dialog_message);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.dialog_button_add_friend, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The helper gets new display metrics from the activity's resources and a new
                    // EventBus, not the arguments passed to this method.
                    new ShareDialogHelper(activity, activity.getResources().getDisplayMetrics(), new EventBus()).shareInvitationWithText(activity, "推荐秘蜂到");
                }
            });
            dialog.show();
        } else {
            new InvitationShareController(activity).shareImageToTimeline(R.id.weixin_transaction_id_unlock, new WeixinShareHelper.ShareFailedCallback() {
                @Override
                public void onFailed() {
                    InviteActivity.start(activity);
                }
            });
        }
    }
}
