/*
 * Builds the circle selector popups and the privilege warning dialog used before posting or
 * creating a group chat. Each selector wraps the caller's FeedClickHandler. A feed tap first asks
 * UserSettingsHelper for the user's privilege. Only when the privilege allows the action is the
 * tap forwarded to the caller's handler; otherwise showPrivilegeDialog explains the required
 * level. The dialog's positive button opens the credit page in WebViewActivity.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleSelectorPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

public class DialogFactory {

    public static CircleSelectorPopup createCircleSelector(
            final Activity activity, final FeedClickHandler handler) {
        CircleSelectorPopup selector = new CircleSelectorPopup(activity);
        selector.setSelectedFilter(R.drawable.ic_circle_selector_desc_secret);

        // The wrapper intercepts taps for the privilege check, reports cancel and skip events to
        // Umeng, and passes the two circle navigation callbacks straight to handler.
        selector.setListener(new FeedClickHandler(activity) {
            @Override
            public void onFeedClicked(final View view, final FeedCircleSelection feedSelection) {
                // The answer arrives through the callback, so the forward to handler or the
                // warning dialog happens only when onResult runs, not before checkPrivilege
                // returns.
                UserSettingsHelper.getInstance().checkPrivilege(activity, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        if (privilege.isCanCreateSecret()) {
                            handler.onFeedClicked(view, feedSelection);
                        } else {
                            // The string is the action text passed into the privilege message;
                            // here it names publishing a secret.
                            showPrivilegeDialog(activity, privilege, "发表秘密");
                        }
                    }
                }, false);
            }

            @Override
            public void onDialogCancelled() {
                EventReporter.reportEventToUmeng(
                        EventReporter.TrackingEvent.ABANDON_CIRCLE_SELECTOR);
            }

            @Override
            public void onFeedSkipped(FeedCircleSelection feedSelection) {
                // A skip is reported for the friend, organization and circle feed types; any other
                // feed type sends no event.
                if (feedSelection.getFeedType() ==FeedType.FRIEND) {
                    EventReporter.reportEventToUmeng(
                            EventReporter.TrackingEvent.PUBLISH_SECRET_IN_SELECTOR_FRIEND);
                } else if (feedSelection.getFeedType() ==FeedType.ORGANIZATION) {
                    EventReporter.reportEventToUmeng(
                            EventReporter.TrackingEvent.PUBLISH_SECRET_IN_SELECTOR_ORG);
                } else if (feedSelection.getFeedType() ==FeedType.CIRCLE) {
                    EventReporter.reportEventToUmeng(
                            EventReporter.TrackingEvent.PUBLISH_SECRET_IN_SELECTOR_CIRCLE);
                }
            }

            @Override
            public void openCircleSplits(Circle.CircleType circleType) {
                handler.openCircleSplits(circleType);
            }

            @Override
            public void navigateForCircleType(Circle.CircleType circleType) {
                handler.navigateForCircleType(circleType);
            }
        });

        return selector;
    }


    public static CircleSelectorPopup createGroupCircleSelector(final Activity activity, final FeedClickHandler handler, boolean showAllCircles) {
        CircleSelectorPopup selector = new CircleSelectorPopup(activity);
        selector.setSelectedFilter(R.drawable.ic_circle_selector_desc_group);
        selector.setShowAllCircles(showAllCircles);

        // Only onFeedClicked is overridden here, so cancel, skip and circle navigation callbacks
        // are not passed on to handler as they are in createCircleSelector.
        selector.setListener(new FeedClickHandler(activity) {
            @Override
            public void onFeedClicked(final View view, final FeedCircleSelection feedSelection) {
                UserSettingsHelper.getInstance().checkPrivilege(activity, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        // Group chats need isCanCreateGroupChat rather than the secret-posting
                        // privilege checked by createCircleSelector.
                        if (privilege.isCanCreateGroupChat()) {
                            handler.onFeedClicked(view, feedSelection);
                        } else {
                            showPrivilegeDialog(activity, privilege, "创建群聊");
                        }
                    }
                }, false);
            }


        });

        return selector;
    }

    public static AlertDialog createPrivilegeDialog(final Activity activity, UserPrivilege privilege, String actionDescription) {
        final TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity,
                activity.getResources().getDisplayMetrics(), new EventBus());
        // The message template is filled with the user's privilege level and the action text, in
        // that order.
        builder.setMessage(activity.getString(R.string.dialog_msg_privilege_validation__level_action, privilege.getLevel(), actionDescription));

        builder.setPositiveButton(R.string.dialog_btn_privilege_validation_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the in-app web page at the relative path app/credit.
                WebViewActivity.startWithPath(activity, "app/credit");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        return builder.create();
    }

    public static void showPrivilegeDialog(Activity activity, UserPrivilege privilege, String actionDescription) {
        // Each call builds a new dialog, so the isShowing check always passes and show runs every
        // time.
        AlertDialog dialog = createPrivilegeDialog(activity, privilege, actionDescription);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
