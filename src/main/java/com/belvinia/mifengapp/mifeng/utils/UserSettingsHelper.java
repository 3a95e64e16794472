/*
 * Reads the current user's profile and privilege from UserService's user settings and decides when
 * they must be reloaded. checkPrivilege answers from the stored values when the privilege and the
 * profile's joined circles are both present and no refresh is forced. Otherwise it runs a
 * ProfileLoadTask and passes the loaded or fallback values to the caller's callback. A single
 * lazily created instance holds the UserService taken from AppFacade.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.tasks.ProfileLoadTask;
import com.belvinia.mifengapp.mifeng.tasks.ProfileLoadTask.ProfileLoadCallback;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingsHelper {

    private static Logger logger = LoggerFactory.getLogger(UserSettingsHelper.class);

    private static UserSettingsHelper instance;
    private UserService userService;

    private UserSettingsHelper(){
        userService = AppFacade.instance().getUserService();
    }
    public static UserSettingsHelper getInstance() {
        if (instance == null) {
            instance = new UserSettingsHelper();
        }
        return instance;
    }

    public UserProfile getProfile() {
        return userService.getUserSettings().getProfile();
    }

    public UserPrivilege getPrivilege() {
        return userService.getUserSettings().getPrivilege();
    }

    /**
     * The callback may be null; on reload it gets the values the task supplies, not those read at
     * the start, and loaded and fallback results reach it the same way.
     */
    public void checkPrivilege(final Activity activity, final PrivilegeCallback callback, boolean forceRefresh, boolean isNeedMask) {
        final UserProfile profile = userService.getUserSettings().getProfile();
        UserPrivilege privilege = userService.getUserSettings().getPrivilege();
        // A missing privilege or a null joined-circles list triggers a reload, as does
        // forceRefresh.
        if (isPrivilegeIncomplete(privilege, userService.getUserSettings().getProfile().getJoinedCircles()) || forceRefresh) {
            final ProfileLoadTask task = new ProfileLoadTask(activity);
            ProfileLoadTask.ProfileLoadCallback profileLoadCallback = new ProfileLoadCallback() {
                @Override
                public void onProfileLoaded(UserProfile profile, UserPrivilege privilege) {
                    if (callback != null) {
                        callback.onResult(profile, privilege);
                    }
                }

                @Override
                public void onProfileFallback(UserProfile profile, UserPrivilege privilege) {
                    if (callback != null) {
                        callback.onResult(profile, privilege);
                    }
                }
            };
            // isNeedMask is handed to the task unchanged.
            task.loadProfile(profileLoadCallback,isNeedMask);
        } else if (callback != null) {
            callback.onResult(profile, privilege);
        }
    }
    /**
     * Passes false for isNeedMask.
     */
    public void checkPrivilege(Activity activity, PrivilegeCallback callback, boolean forceRefresh){
        checkPrivilege(activity,callback,forceRefresh,false);
    }

    public boolean hasOrganization() {
        // True when getAppOrganizationV2 on the stored profile is non-null.
        return userService.getUserSettings().getProfile().getAppOrganizationV2() != null;
    }


    private boolean isPrivilegeIncomplete(UserPrivilege privilege, List<Circle> enabledCircles) {
        return privilege == null || enabledCircles == null;
    }

    public void showPrivilegeDialog(Activity activity) {
        final ProfileLoadTask task = new ProfileLoadTask(activity);
        // Runs a profile load with no callback and no mask, so no result comes back to the caller.
        task.loadProfile(null, false);
    }

    public static interface PrivilegeCallback {
        void onResult(UserProfile profile, UserPrivilege privilege);
    }
}
