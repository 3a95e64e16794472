/*
 * Shows share choices for several kinds of content. Each share method builds a matching
 * AbsBaseShareController and a fixed list of ShareAction values, then passes both to
 * showShareDialog, which lays the actions out as a grid in an alert dialog. buildSharePopupView
 * instead returns a horizontal strip of the same items for a caller-owned PopupWindow. Tapping an
 * item calls controller.share with the action stored in the item's tag, then closes the dialog or
 * popup. All calls share the dialog field, which holds the last dialog created.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.AbsBaseShareController;
import com.belvinia.mifengapp.mifeng.models.share.BibiShareController;
import com.belvinia.mifengapp.mifeng.models.share.CircleShareController;
import com.belvinia.mifengapp.mifeng.models.share.GuidanceShareController;
import com.belvinia.mifengapp.mifeng.models.share.PromotionShareController;
import com.belvinia.mifengapp.mifeng.models.share.SecretShareController;
import com.belvinia.mifengapp.mifeng.models.share.UserInfoShareController;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.Arrays;
import java.util.List;

public class ShareDialogHelper {

    private Activity activity;
    private EventBus host;
    private DisplayMetrics metrics;
    /**
     * Overwritten by every showShareDialog call that gets past its activity check; item listeners
     * read it when tapped, not when created, so they close whichever dialog was created last.
     */
    AlertDialog dialog;

    /**
     * The activity may be null; showShareDialog and buildSharePopupView then return early.
     */
    public ShareDialogHelper(final Activity activity, DisplayMetrics metrics, EventBus host) {
        this.activity = activity;
        this.host = host;
        this.metrics = metrics;
    }

    /**
     * Circle shares offer six actions, which fill the first two rows of the grid; list order
     * decides grid position.
     */
    public void shareCircle(final Circle circle) {
        final AbsBaseShareController controller = new CircleShareController(activity, circle);

        showShareDialog(
                activity.getString(R.string.dialog_title_share_circle),
                Arrays.asList(
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM
                ),
                controller
        );
    }

    /**
     * User cards add CHAT first, so seven actions spill one item, SYSTEM, into the third row.
     */
    public void shareUserCard(final CardInformation cardInformation) {
        AbsBaseShareController controller = new UserInfoShareController(activity, cardInformation);

        showShareDialog(
                activity.getString(R.string.dialog_title_share_user),
                Arrays.asList(
                        ShareAction.CHAT,
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM
                ),
                controller
        );
    }

    /**
     * Promotions add SMS before SYSTEM, giving seven actions with SYSTEM alone in the third row.
     */
    public void sharePromotion(Promotion promotion) {
        AbsBaseShareController controller = new PromotionShareController(activity, promotion);

        showShareDialog(
                activity.getString(R.string.dialog_title_share_promotion),
                Arrays.asList(
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SMS,
                        ShareAction.SYSTEM

                ),
                controller
        );
    }

    public void shareBibi(final Bibi bibi) {

        AbsBaseShareController controller = new BibiShareController(activity, bibi);

        showShareDialog(
                activity.getString(R.string.dialog_title_share_bibi),
                Arrays.asList(
                        ShareAction.CHAT,
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM
                ),
                controller
        );
    }

    /**
     * The dialog opens only after the privilege check reports back, and the returned profile's
     * user id is used as the gift box id.
     */
    public void shareInvitation() {
        UserSettingsHelper.getInstance().checkPrivilege(
                activity,
                new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        AbsBaseShareController controller = new GiftBoxShareController(activity, userProfile.getUserId());

                        showShareDialog(
                                "发送邀请至",
                                Arrays.asList(
                                        ShareAction.WEIXIN_FRIEND,
                                        ShareAction.WEIXIN_TIMELINE,
                                        ShareAction.QQ,
                                        ShareAction.QZONE,
                                        ShareAction.SINA_WEIBO
                                ),
                                controller
                        );
                    }
                },
                false
        );
    }

    /**
     * Guidance shares hand the given bitmap to the controller along with the guidance.
     */
    public void shareGuidance(final Bitmap bitmap, final Guidance guidance) {

        AbsBaseShareController controller = new GuidanceShareController(activity, bitmap, guidance);

        showShareDialog(
                activity.getString(R.string.dialog_title_share_guidance),
                Arrays.asList(
                        ShareAction.CHAT,
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM
                ),
                controller
        );
    }

    /**
     * The controller is built with the activity passed in, while the dialog itself is shown on the
     * activity held by this helper.
     */
    public void shareSecret(String title, final Activity activity, final Bitmap bitmap, final Secret secret, boolean isDetail) {
        AbsBaseShareController controller = new SecretShareController(secret, activity, bitmap, isDetail);
        showShareDialog(
                title,
                Arrays.asList(
                        ShareAction.CHAT,
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM
                ),
                controller
        );
    }

    /**
     * As in shareSecret, the controller uses the passed activity and the dialog uses the helper's
     * own; only four actions are offered, without Weibo.
     */
    public void shareInvitationWithText(Activity activity, String title) {
        InvitationShareController controller = new InvitationShareController(activity);

        showShareDialog(
                title,
                Arrays.asList(
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE
                ),
                controller
        );
    }

    /**
     * Same activity split as shareInvitationWithText, with an organization-specific controller.
     */
    public void shareOrganization(Activity activity, OrganizationV2 organization) {
        OrganizationShareController controller = new OrganizationShareController(activity, organization);

        showShareDialog(
                "发送邀请至",
                Arrays.asList(
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE
                ),
                controller
        );
    }

    /**
     * Nothing is shown when the activity is null or finishing, and the dialog field then keeps its
     * previous value.
     */
    private void showShareDialog(String title, List<ShareAction> shareActions, final AbsBaseShareController controller) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, metrics, host);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        TableRow row1 = (TableRow) contentView.findViewById(R.id.row_1);
        TableRow row2 = (TableRow) contentView.findViewById(R.id.row_2);
        TableRow row3 = (TableRow) contentView.findViewById(R.id.row_3);

        for (int i = 0; i < shareActions.size(); i++) {
            ShareAction shareAction = shareActions.get(i);
            TextView itemView = (TextView) LayoutInflater.from(activity).inflate(R.layout.share_dialog_item, null);

            itemView.setText(shareAction.nameResId());
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, shareAction.iconResId(), 0, 0);
            // The action travels in the tag, so each listener reads its action from the tapped
            // view when clicked.
            itemView.setTag(shareAction);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share runs before the dismiss, so the controller starts while the dialog is
                    // still showing.
                    controller.share((ShareAction) v.getTag());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // Items fill rows of three: with seven actions, indices 0 to 2 go to row 1, 3 to 5 to
            // row 2, and 6 to row 3. The loop stops at index 9, so any action past the ninth is
            // dropped.
            if (i < 3) {
                row1.addView(itemView);
            } else if (i < 6) {
                row2.addView(itemView);
            } else if (i < 9) {
                row3.addView(itemView);
            } else {
                break;
            }
        }

        builder.setView(contentView);
        // The dialog is stored before show so item listeners can reach it.
        dialog = builder.create();
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Returns null when the activity is null or finishing, so callers must check before using the
     * view. Unlike the dialog grid, every action goes into one horizontal row with no limit on
     * count.
     */
    public HorizontalScrollView buildSharePopupView(String title, List<ShareAction> shareActions, final AbsBaseShareController controller, final PopupWindow popupWindow) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, metrics, host);
        HorizontalScrollView contentView = (HorizontalScrollView) LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        LinearLayout lineerLayout = new LinearLayout(activity);
        lineerLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < shareActions.size(); i++) {
            ShareAction shareAction = shareActions.get(i);
            TextView itemView = (TextView) LayoutInflater.from(activity).inflate(R.layout.share_dialog_item, null);

            itemView.setText(shareAction.nameResId());
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, shareAction.iconResId(), 0, 0);
            itemView.setTag(shareAction);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.share((ShareAction) v.getTag());
                    // Closes the popup passed in, not the dialog field, and is skipped when that
                    // popup is null.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            lineerLayout.addView(itemView);
        }
        // The strip is placed inside the inflated scroll view so a long list scrolls sideways.
        contentView.addView(lineerLayout);
        return contentView;
    }

    /**
     * Builds the secret controller with isDetail false and adds COPY, for eight actions in one
     * strip.
     */
    public HorizontalScrollView buildSecretSharePopup(String title, final Activity activity, final Bitmap bitmap, final Secret secret, final PopupWindow popupWindow) {
        SecretShareController controller = new SecretShareController(secret, activity, bitmap, false);
        return buildSharePopupView(
                title,
                Arrays.asList(
                        ShareAction.CHAT,
                        ShareAction.WEIXIN_FRIEND,
                        ShareAction.WEIXIN_TIMELINE,
                        ShareAction.QQ,
                        ShareAction.QZONE,
                        ShareAction.SINA_WEIBO,
                        ShareAction.SYSTEM,
                        ShareAction.COPY
                ),
                controller, popupWindow
        );
    }
}
