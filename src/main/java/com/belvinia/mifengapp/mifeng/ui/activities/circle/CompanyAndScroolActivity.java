/*
 * Shows the user's school or company and its validation state, chosen by the "type" extra:
 * "SCHOOL" selects the school, and any other value selects the company. Each resume reloads the
 * profile. Its callback copies the auth flag and organization from userService settings into
 * fields, redraws with refreshViews and then applies the lock state with isLocked. A preference
 * listener repeats that redraw when user settings or the validation-needed flag change. The
 * buttons lead to a validation appeal, a confirm dialog before modifying the organization, or
 * reselecting it. While a change is locked, a pending-review dialog replaces the appeal.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.tasks.ProfileLoadTask;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SearchSchoolActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

public class CompanyAndScroolActivity extends BaseMimiActivity implements View.OnClickListener {

    /**
     * Profile loader created once in onCreate and run again on every resume, so the fields are
     * refreshed each time the screen returns to the foreground.
     */
    private ProfileLoadTask orgPresenter;

    private TextView orgNameView;
    private TextView validationStatusView;
    private TextView validationHintView;
    private TextView modifyHintView;
    private TextView reportModifyHintView;
    private TextView validateView;
    private TextView modifyView;
    private View emptyView;
    private ImageView avatarVipView;
    /**
     * The auth flag and organization are copied from user settings in the profile callback. Until
     * the first load finishes they stay false and null, so a redraw before then shows the
     * not-validated and empty states.
     */
    private boolean validated;
    private OrganizationV2 organization;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Compared against "SCHOOL" by calling equals on this field, so the activity expects the extra
     * to be present.
     */
    private String type;
    private LinearLayout clickLayout;

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, CompanyAndScroolActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_and_scrool);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        orgNameView = (TextView) findViewById(R.id.org_name);
        validationHintView = (TextView) findViewById(R.id.validation_hint);
        modifyHintView = (TextView) findViewById(R.id.modify_hint);
        reportModifyHintView = (TextView) findViewById(R.id.report_modify_hint);
        validateView = (TextView) findViewById(R.id.validate);
        modifyView = (TextView) findViewById(R.id.modify);
        validationStatusView = (TextView) findViewById(R.id.validation_status);
        avatarVipView = (ImageView) findViewById(R.id.avatar_vip);
        clickLayout = (LinearLayout) findViewById(R.id.click_layout);
        modifyView.setOnClickListener(this);
        validateView.setOnClickListener(this);
        reportModifyHintView.setOnClickListener(this);
        orgPresenter = new ProfileLoadTask(this);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String s) {
                // Only these two keys trigger a redraw. It reuses the fields from the last profile
                // load rather than reading settings again, then reapplies the lock state.
                if ("user_settings".equals(s) || "organizationValidationNeeded".equals(s)) {
                    refreshViews();
                    isLocked();
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the listener lives for the whole
        // activity lifetime, including while paused.
        AppFacade.instance().getPreferencesHelper().registerOnSharedPreferenceChangeListener(prefsListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        orgPresenter.loadProfile(new ProfileLoadTask.ProfileLoadCallback() {
            @Override
            public void onProfileLoaded(UserProfile userProfile, UserPrivilege userPrivilege) {
                // The type decides which flag and organization are read: school auth and school
                // for "SCHOOL", company auth and company otherwise.
                if (type.equals("SCHOOL")) {
                    validated = userService.getUserSettings().getUserExtend().isSchoolAuth();
                    organization = userService.getUserSettings().getProfile().getSchool();
                } else {
                    validated = userService.getUserSettings().getUserExtend().isCompanyAuth();
                    organization = userService.getUserSettings().getProfile().getCompany();
                }
                refreshViews();
                isLocked();
            }

            @Override
            public void onProfileFallback(UserProfile userProfile, UserPrivilege userPrivilege) {

            }
        }, false);
    }

    /**
     * Reads the lock flag for the selected organization type from the cached profile and sets the
     * modify button from it. Unlocked gives a green, clickable button; locked gives a grey one
     * that cannot be clicked. Callers run this after refreshViews, because refreshViews forces the
     * button clickable and green.
     */
    private boolean isLocked() {
        boolean locked;
        if (type.equals("SCHOOL"))
            locked = userService.getUserSettings().getProfile().isSchoolLock();
        else
            locked = userService.getUserSettings().getProfile().isCompanyLock();
        if (!locked) {
            modifyView.setTextColor(getResources().getColor(R.color.green));
            modifyView.setClickable(true);

        } else {
            modifyView.setTextColor(getResources().getColor(R.color.gery_feed));
            modifyView.setClickable(false);
        }
        return locked;
    }

    /**
     * A ViewStub can be inflated only once, which is why setEmptyVisible calls this only while
     * emptyView is still null.
     */
    private void showEmptyView() {
        emptyView = ((ViewStub) findViewById(R.id.empty_container_stub)).inflate();
        // Clearing the listener leaves the empty view without click handling of its own.
        emptyView.setOnClickListener(null);

        ((TextView) emptyView.findViewById(R.id.empty_desc)).setText(R.string.crowd_empty_message);
        ((TextView) emptyView.findViewById(R.id.empty_button)).setText(R.string.set_crowd);
        ((TextView) emptyView.findViewById(R.id.empty_desc)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_set_crowd_guidance, 0, 0);

        // Showing the empty state also stores false under the organization red-dot key.
        preferencesHelper.savePrivate(false, "first_organization_need_validation_reddot");
    }

    /**
     * Inflates lazily on the first request to show, then toggles the view between VISIBLE and
     * GONE.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible && emptyView == null) {
            showEmptyView();
        }

        AppUtils.setVisibilityIfChanged(emptyView, visible ? View.VISIBLE : View.GONE);
    }

    private void refreshViews() {
        // validation status
        if (validated) {
            validationStatusView.setText(R.string.validated);
            AppUtils.setVisibilityIfChanged(validateView, View.GONE);
        } else {
            validationStatusView.setText(R.string.not_validated);
            AppUtils.setVisibilityIfChanged(validateView, View.VISIBLE);
        }

        if (organization != null) {
            // fill info
            String orgType = CircleDialogHelper.getCircleTypeName(organization);
            String orgName = organization.getName();


            // With an organization present, this hides the empty state and fills the title, name
            // and hint; the title embeds the type name from CircleDialogHelper.
            setEmptyVisible(false);
            // populate data
            validationHintView.setText(getString(R.string.circle_hint));
            setTitle(getString(R.string.label_org_detail, orgType));
            orgNameView.setText(orgName);

            AppUtils.setVisibilityIfChanged(modifyHintView, View.GONE);
            AppUtils.setVisibilityIfChanged(reportModifyHintView, View.GONE);
            // Resets the modify controls to a fixed layout. The row click is cleared and both
            // hints hidden, and the button is centered at 50 dp converted to pixels for the
            // current display metrics.
            clickLayout.setOnClickListener(null);
            modifyView.setClickable(true);

            modifyView.setGravity(Gravity.CENTER);
            // Because the line above makes the button clickable, this picks green here; isLocked,
            // which callers run next, sets the final color.
            modifyView.setTextColor(getResources().getColor(modifyView.isClickable() ? R.color.green : android.R.color.darker_gray));
            modifyView.getLayoutParams().height = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 50);
            // requestLayout is needed because the height was changed on the existing layout params
            // object rather than through setLayoutParams.
            modifyView.requestLayout();

        } else {
            setEmptyVisible(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate:
                startAppeal();
                break;
            case R.id.modify:
                showModifyDialog();
                break;
            // Both ids open the reselect screen.
            case R.id.report_modify_hint:
            case R.id.click_layout:
                openReselectOrg();
                break;
        }
    }

    public void startAppeal() {
        // The privilege check runs first, and its callback then reads the lock state, so a locked
        // organization shows the pending dialog instead of opening the appeal.
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                if (isLocked()) {
                    showPendingDialog();
                } else {
                    // Needs organization loaded, since it passes both the object and its id.
                    AppealOrganizationActivity.startForAppeal(CompanyAndScroolActivity.this, organization, organization.getId());
                }
            }
        }, true, false);
    }

    @SuppressLint("StringFormatInvalid")
    public void showModifyDialog() {
        TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
        alertDialogBuilder.setMessage(getString(R.string.dialog_msg_org_validation_when_modify));
        alertDialogBuilder.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The search screen receives 1 for school and 2 for company, following the type
                // extra.
                SearchSchoolActivity.start(CompanyAndScroolActivity.this, type.equals("SCHOOL") ? 1 : 2);
            }
        });
        alertDialogBuilder.setNeutralButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    public void showPendingDialog() {
        TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
        // Shown while a company or school change is already under review.
        alertDialogBuilder.setMessage("您已经有公司/学校资料修改在审核中，请勿重复提交");
        alertDialogBuilder.setNeutralButton(R.string.ok, null);
        alertDialogBuilder.show();
    }

    public void openReselectOrg() {
        // Opens the reselect screen through launchModify with true.
        ReselectOrgActivity.launchModify(this, true);
    }

}
