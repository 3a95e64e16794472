/*
 * Shows a welcome screen for one second, then routes the user onward and closes itself. Login
 * state is read once in onCreate. After the delay, an unauthenticated user goes to the
 * authenticator. Otherwise redirectIfNeeded tries onboarding and upgrade screens in a fixed order,
 * and if none applies the navigation screen opens, unless the feature is enabled and a lock
 * password is stored. Every exit goes through the overridden finish, which adds a fade transition.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.os.Bundle;
import android.os.Handler;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgGuideActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.GuessOrgInfoActivity;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.belvinia.mifengapp.mifeng.utils.CacheUpgrader;
import org.apache.commons.lang.StringUtils;

public class WelcomeActivity extends BaseMimiActivity {

    private boolean authenticated;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Reset before super.onCreate so the analytics counter starts from zero.
        AnalyticsEventBuilder.consecutiveCount = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        userService = AppFacade.instance().getUserService();
        // Read once here, so a login change during the one-second delay is not seen by the
        // Runnable.
        authenticated = userService.isAuthenticated();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!authenticated) {
                    // switch to login / register activity.
                    AuthenticatorActivity.start(WelcomeActivity.this, 1);
                    finish();
                } else if(redirectIfNeeded()) {
                    finish();
                } else if(MainApplication.isFeatureEnabled() && StringUtils.isNotBlank(preferencesHelper.getPublic(String.class,
                        "lock_password",
                        null))) {
                    finish();
                } else {
                    NavigationActivity.start(WelcomeActivity.this);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish call, including those in the delayed Runnable.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private boolean redirectIfNeeded() {
        // Onboarding checks run only while the user guide is incomplete and stop at the first
        // screen that applies: follow-circle for novices who have not skipped it, then contact
        // permission screens, then organization setup.
        if (!AppFacade.instance().getCommonStorage().isCompleteUserGuide()) {
            if( userService.getUserSettings().getProfile().isNovice()
                    && !AppFacade.instance().getCommonStorage().hasSkipFollowCircleActivity()){
                FindCircleActivity.start(this);
                return true;
            }

            int contactUploadMode = AppFacade.instance().getCommonStorage().getGuideContactUploadMode();
            // Mode 3 skips the contact step; modes 0, 1 and 2 each open their own screen.
            if (contactUploadMode != 3 && AppFacade.instance().getCommonStorage()
                    .isContactUnAuthorized() && !AppFacade.instance().getCommonStorage().hasSkippedEnableFriendCircleActivity()) {
                // 没有获取权限
                if (contactUploadMode == 0) {
                    EnableFriendCircleActivity.start(this);
                    return true;
                } else if (contactUploadMode == 1) {
                    EnableFriendCircleActivity1.start(this);
                    return true;
                } else if (contactUploadMode == 2) {
                    EnableFriendCircleActivity2.start(this);
                    return true;
                }
                return true;
            } else {
                // 设置圈子如果设置了，那么可以进入下一级别
                UserProfile profile = userService.getUserSettings().getProfile();
                // Organization setup is offered only when the profile has no organization, no
                // appeal is in progress, and the step was not skipped.
                if (profile.getAppOrganizationV2() == null && !profile.isAppealingOrganization() && !AppFacade.instance()
                        .getCommonStorage().hasSkippedSetOrgAfterRegisterActivity()) {
                    SetOrgGuideActivity.launch(this);
                    return true;
                }
            }
        }

        // These checks apply even after the guide is complete: a pending cache upgrade comes
        // first, then the guide_setting_organization extra from the launch intent.
        if (CacheUpgrader.needsUpgrade()) {
            DataUpgradeActivity.start(this);
            return true;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("guide_setting_organization")) {
            GuessOrgInfoActivity.start(this);
            return true;
        }
        return false;
    }

}
