/*
 * Decides what a tap on a feed choice does: it either passes the tap to the subclass's
 * onFeedClicked or sends it to organization setup, the sub-circle picker, or one of two dialogs.
 * handleFeedClick checks its conditions in a fixed order, the first match wins, and it returns
 * false whenever the tap is diverted. The user service and preferences helper are static and
 * fetched once when the class loads, so AppFacade must be ready before the class is first used.
 * Each instance holds its activity and builds each dialog on first need, then reuses it on later
 * taps.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.CircleSplitsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FeedClickHandler {
    private static final Logger LOG = LoggerFactory.getLogger(FeedClickHandler.class);

    private static PreferencesHelper preferencesHelper;
    private static UserService userService;

    /**
     * Created on first need and kept for the life of this handler, so repeated taps reuse one
     * dialog instead of building a new one each time.
     */
    private AlertDialog orgValidationDialog;
    private AlertDialog publishOutsiderDialog;
    private Activity activity;

    static {
        preferencesHelper = AppFacade.instance().getPreferencesHelper();
        userService = AppFacade.instance().getUserService();
    }

    public FeedClickHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true if the feed is clickable and click listener will be invoked.
     */
    public boolean handleFeedClick(View view, FeedCircleSelection selection) {
        // Branch order matters. For example, an ORGANIZATION selection with no organization and
        // organization_splits set to true matches the first branch and returns false without
        // opening the splits screen.
        boolean res = true;
        Circle.CircleType type = null;
        if (needsOrgSetup(selection)) {
            type = toCircleType(selection);
            res = false;

            navigateForCircleType(type);
        } else if(isOrgSplitsEnabled(selection)) {
            // Reached only for an ORGANIZATION feed when the user has an organization, so
            // toCircleType yields ORGANIZATION here and never null.
            type = toCircleType(selection);
            res = false;

            openCircleSplits(type);
        } else if(selection.getFeedType() != FeedType.FRIEND &&
                AppFacade.instance().getUserService().getMyOrganizationV2() == null &&      // 未创建组织
                !AppConfigManager.getInstance(activity).getConfigModule().isCanPublishInCircleWithoutOrganization() &&  // 不允许组织之外的发布
                !userService.isUserJoinedCircleCategory(selection.getCircle().getId()) &&   // 没有加入圈类别
                !(selection.getCircle() instanceof Crowd)) {

            // All five conditions must hold, so a FRIEND feed or a Crowd circle always skips this
            // branch.
            showPublishOutsiderDialog();
            res = false;
        } else if (selection.getCircle() != null
                && selection.getCircle().isOrganizationValidationNeeded()
                && preferencesHelper.getPrivate(boolean.class, "organizationValidationNeeded", false)) {
            // Needs both the circle's own validation flag and the private
            // organizationValidationNeeded preference; an unset preference reads as false and the
            // tap goes through.
            showOrgValidationDialog(selection.getCircle());
            res = false;
        } else {
            // Only this path leaves res true; every diverted path returns false without calling
            // onFeedClicked.
            onFeedClicked(view, selection);
        }

        return res;
    }

    private void showPublishOutsiderDialog() {
        // The message is a fixed resource, so the dialog is built once and later calls only need
        // to show it.
        if (publishOutsiderDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, activity.getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(R.string.publish_to_outsider_secret);
            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SetOrgActivity.launch(activity, false);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            publishOutsiderDialog = builder.create();
        }
        // Checking isShowing keeps a second tap from showing the already open dialog again.
        if (!publishOutsiderDialog.isShowing()) {
            publishOutsiderDialog.show();
        }
    }

    /**
     * Called only when no branch of handleFeedClick diverted the tap; the subclass decides what a
     * normal click does.
     */
    public abstract void onFeedClicked(View view, FeedCircleSelection selection);

    /**
     * Optional hooks with empty default bodies, so subclasses override only the ones they need.
     */
    public void onFeedSkipped(FeedCircleSelection selection) {
    }

    public void onDialogCancelled() {
    }

    /**选择圈子时跳转**/
    public void navigateForCircleType(Circle.CircleType type) {
        // Only ORGANIZATION navigates; CIRCLE and a null type do nothing.
        if (type == Circle.CircleType.ORGANIZATION) {
            //未创建组织
            SetOrgActivity.launch(activity, false);
        }
    }

    /**打开组织圈验证dialog*/
    public void showOrgValidationDialog(Circle circle) {
        // The message is refreshed on every call, so it always shows the current circle name.
        // An empty organization name is used when the user has no organization.
        String name = userService.getMyOrganizationV2() == null ? "" : userService.getMyOrganizationV2().getName();
        // The format takes the organization name first and the circle name second.
        String message = activity.getString(R.string.dialog_msg_org_validation,name,  circle.getName());
        if (orgValidationDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, activity.getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_btn_org_validation_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new OrgValidationTask(activity).requestValidation(null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            orgValidationDialog = builder.create();
        } else {
            orgValidationDialog.setMessage(message);
        }
        // The destroyed check keeps the dialog off an activity that is already gone.
        if (!activity.isDestroyed() && !orgValidationDialog.isShowing()) {
            orgValidationDialog.show();
        }
    }

    public void openCircleSplits(Circle.CircleType type) {
        // 指定在某种类型的圈（组织，或普通圈）底下，选择加入的子圈子
        CircleSplitsActivity.start(activity, type);
    }

    /**
     * True for an organization feed when getMyOrganizationV2 returns null, meaning the user has no
     * organization to post into yet.
     */
    private boolean needsOrgSetup(FeedCircleSelection selection) {
        return selection.getFeedType() == FeedType.ORGANIZATION
                && userService.getMyOrganizationV2() == null;
    }

    /**
     * Reads the private organization_splits preference, which defaults to false when unset.
     */
    private boolean isOrgSplitsEnabled(FeedCircleSelection selection) {
        return selection.getFeedType() == FeedType.ORGANIZATION
                && preferencesHelper.getPrivate(boolean.class, "organization_splits", false);
    }

    /**
     * Maps ORGANIZATION and CIRCLE to the matching circle type. Any other feed type, such as
     * FRIEND, logs a warning and yields null.
     */
    private Circle.CircleType toCircleType(FeedCircleSelection selection) {
        Circle.CircleType type = null;
        switch (selection.getFeedType()) {
            case ORGANIZATION:
                type = Circle.CircleType.ORGANIZATION;
                break;
            case CIRCLE:
                type = Circle.CircleType.CIRCLE;
                break;
            default:
                LOG.warn("FRIEND is not belong to circle type");
                break;
        }
        return type;
    }
}
