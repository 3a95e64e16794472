/*
 * Renders a FeedCard for a locked circle: a square content area with a secret-count badge, lock
 * info and hint text, a join or invite button, and a member progress bar. bindInfo reads the
 * user's own organization from AppFacade. Whether that organization matches the lock's circle
 * decides the text, the button action and whether progress is shown. A button click either shares
 * the organization or asks for confirmation before calling the circle API client.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.OrganizationShareController;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

public class CircleLockedFeedCardView extends FeedCard {

    /**
     * Field initializers run right after the FeedCard constructor returns and before the rest of
     * the three-argument constructor body, so these lookups see views already added by the base
     * class. With constructor chaining they run only once.
     */
    private TextView secretNumView = (TextView) findViewById(R.id.circle_lock_secret_num);
    private TextView lockInfoView = (TextView) findViewById(R.id.cirlce_lock_info);
    private TextView lockHintView = (TextView) findViewById(R.id.circle_lock_hint);
    private TextView lockNumView = (TextView) findViewById(R.id.circle_lock_num);
    private TextView joinButton = (TextView) findViewById(R.id.join_circle);
    private View progressView = findViewById(R.id.progress);
    private View progressBgView = findViewById(R.id.progress_bg);

    public CircleLockedFeedCardView(Context context) {
        this(context, null);
    }

    public CircleLockedFeedCardView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CircleLockedFeedCardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Makes the content area as tall as the inherited screenWidth value. getLayoutParams is
        // non-null because createContentView inflates with this as root, which generates params.
        contentView.getLayoutParams().height = screenWidth;
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.circle_locked_feed_card, this, false);
    }

    /**
     * Requires circleLockInfo and its circle to be non-null. Every block below uses the same
     * membership test: an organization is present and StringUtils.equals passes on the organization and circle
     * ids.
     */
    public void bindInfo(CircleLockInfo circleLockInfo){
        final Circle circle = circleLockInfo.getCircle();
        final OrganizationV2 organization = AppFacade.instance().getUserService().getMyOrganizationV2();
        // has joined the circle
        if (circleLockInfo.getSecretCount() != 0 && organization != null && StringUtils.equals(organization.getId(), circle.getId())) {
            secretNumView.setBackgroundResource(R.drawable.ic_circle_locked_num);
            secretNumView.setText(String.valueOf(circleLockInfo.getSecretCount()));
            lockInfoView.setText(lockInfoView.getContext().getString(R.string.card_circle_locked_joined_info, circleLockInfo.getCircle().getName(), String.valueOf(circleLockInfo.getSecretCount())));
        }else {
            secretNumView.setBackgroundResource(R.drawable.ic_circle_locked);
            secretNumView.setText("");
            lockInfoView.setText(lockInfoView.getContext().getString(R.string.card_circle_locked_info, circleLockInfo.getCircle().getName()));
        }

        // The satisfied hint needs at least 10 members plus membership; 9 members still shows the
        // unlock prompt.
        if (circleLockInfo.getMemberCount() >= 10 && organization != null && StringUtils.equals(organization.getId(), circle.getId())) {
            lockHintView.setText(R.string.card_circle_locked_unlock_satisfied);
        }else {
            lockHintView.setText(R.string.card_circle_locked_unlock);
        }

        if (organization != null && StringUtils.equals(organization.getId(), circle.getId())){
            // A SCHOOL organization labels the button with the classmates word; any other type
            // uses the colleagues word.
            joinButton.setText(getContext().getString(R.string.card_circle_locked_joined_button, organization.getType() == OrganizationType.SCHOOL?"同学" : "同事"));
            joinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads a private boolean preference that defaults to false. When it is true,
                    // ShareDialogHelper.shareOrganization is used; when false, the organization is
                    // shared straight to the WeChat timeline. Both paths cast the view's context
                    // to Activity.
                    if (AppFacade.instance().getPreferencesHelper().getPrivate(boolean.class, "shared_to_weixin_timeline", false)) {
                        new ShareDialogHelper((Activity) v.getContext(), v.getContext().getResources().getDisplayMetrics(), new EventBus()).shareOrganization((Activity) v.getContext(), organization);
                    }else {
                        new OrganizationShareController((Activity) v.getContext(), organization).share(ShareAction.WEIXIN_TIMELINE);
                    }
                }
            });
        }else if (circle instanceof OrganizationV2){
            final OrganizationType type = ((OrganizationV2) circle).getType();
            joinButton.setText(joinButton.getContext().getString(R.string.card_circle_locked_join_button, type == OrganizationType.COMPANY?"同事" : "同学"));
            joinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder((Activity) v.getContext(), v.getContext().getResources().getDisplayMetrics(), new EventBus());
                    // Without an organization, the message names the target's type and name. With
                    // one, it also names the current organization's type and name.
                    builder.setMessage(organization == null ? CircleLockedFeedCardView.this.getContext().getString(R.string.dialog_message_join_circle, type == OrganizationType.SCHOOL ? "学校" : "公司", circle.getName()) : CircleLockedFeedCardView.this.getContext().getString(R.string.dialog_message_join_circle_quit, type == OrganizationType.SCHOOL ? "学校" : "公司", circle.getName(), organization.getType() == OrganizationType.SCHOOL ? "学校" : "公司", organization.getName()))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming calls loadUserProfile with the circle id, and the
                                    // host context must be a BaseMimiActivity. The null negative
                                    // listener just dismisses the dialog.
                                    HandlerRegistry.getInstance().getCircleApiClient().loadUserProfile((BaseMimiActivity) CircleLockedFeedCardView.this.getContext(), circle.getId());
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            });
        }

        // The requirement text and progress bar appear only for a member with a nonzero member
        // count.
        if (circleLockInfo.getMemberCount() == 0 || organization == null || !StringUtils.equals(organization.getId(), circle.getId())){
            lockNumView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            progressBgView.setVisibility(View.GONE);
        }else {
            lockNumView.setVisibility(View.VISIBLE);
            lockNumView.setText(lockNumView.getContext().getString(R.string.card_circle_locked_unlock_requirement, circleLockInfo.getMemberCount()));
            progressView.setVisibility(View.VISIBLE);
            progressBgView.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            // The right margin narrows progressView within a width W equal to the screen width
            // minus 20 dp. Under 10 members it is (10 - m) * W / 10: W = 1020 and m = 3 give 714,
            // leaving 306 px of bar. At 10 or more members it is W / (m + 1): m = 19 gives 51.
            // Multiplying before the integer division keeps rounding loss small.
            params.setMargins(
                    0,
                    0,
                    circleLockInfo.getMemberCount()<10? (10 - circleLockInfo.getMemberCount())*(getContext().getResources().getDisplayMetrics().widthPixels - AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 20f))/10 : (getContext().getResources().getDisplayMetrics().widthPixels - AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 20f))/(circleLockInfo.getMemberCount()+1),
                    0);
        }
    }
}
