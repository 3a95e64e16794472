/*
 * Loads the signed-in user's profile with a GET and spreads the response into shared state.
 * onDataReceived maps the JSON into a response object and builds the profile, privilege and
 * extension entities. It writes these, with the company and school counts, into the user service's
 * settings and persists them. It saves the user id and organization flags to private preferences
 * and clears update_profile before calling onProfileLoaded. On a server exception or client error,
 * the callback instead gets onProfileFallback with the profile and privilege currently held in
 * those settings. The progress dialog is shown only when showProgress is set.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.network.domain.UserProfileResp;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class ProfileLoadTask extends ProgressDialogTask {
    private ProfileLoadCallback callback;
    private boolean showProgress;

    @Override
    public Object call() {
        return requestProfile();
    }

    public ProfileLoadTask(Activity context) {
        super(context);
    }

    public void loadProfile(ProfileLoadCallback callback, boolean
            showProgress) {
        super.execute();
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        // When false, the dialog is never shown. Because the superclass registers for
        // CancelTasksEvent only when the dialog shows, such a run does not receive that event.
        if (showProgress) {
            super.onPreExecute();
        }
    }

    public JsonNode requestProfile() {
        Map<String, Object> params = new HashMap<>();
        return httpHelper.get("user/profile", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode errors)
            throws JsonParseException {
        // The data node is re-serialized to a string so the shared Jackson mapper can bind it to
        // the response type.
        UserProfileResp resp = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), UserProfileResp.class);

        UserProfile profile = UserProfile.parseUserProfile(resp.getProfile());
        // The id from the response's top level is copied onto the profile. It is saved to
        // preferences only when non-null, so a missing id keeps the previously stored one.
        profile.setUserId(resp.getUserId());
        if(resp.getUserId() != null) {
            prefHelper.savePrivate(resp.getUserId(), "user_id");
        }
        UserPrivilege privilege = UserPrivilege.parseUserPrivilege(resp.getPrivilege());
        UserExtend userExtend = UserExtend.parseUserExtend(resp.getMobileSecretUserExtend());

        UserService.UserSettings userSettings = AppFacade.instance().getUserService().getUserSettings();
        userSettings.setProfile(profile);
        userSettings.setPrivilege(privilege);
        userSettings.setUserExtend(userExtend);
        userSettings.setCompanyCount(resp.getCompanyCount());
        userSettings.setSchoolCount(resp.getSchoolCount());
        // Persisted after all five setters, so the stored copy reflects this whole response.
        AppFacade.instance().getUserService().persistentUserSettings();

        OrganizationV2 organizationV2 = profile.getAppOrganizationV2();
        if (organizationV2 != null) {
            // Both flags are written only when the profile has an organization; otherwise they
            // keep their earlier values. validationNeeded is the negation of
            // isOrganizationValidated, and splits is true only for status SPLITED.
            prefHelper.savePrivate(!profile.isOrganizationValidated(),
                    "organizationValidationNeeded");
            prefHelper.savePrivate(organizationV2.getCircleStatus() == CircleStatus.SPLITED,
                    "organization_splits");
        }

        // Cleared only at the end of a successful parse and store.
        prefHelper.savePrivate(false, "update_profile");
        if (callback != null) {
            callback.onProfileLoaded(profile, privilege);
        }

    }

    @Override
    protected void onOwnException(Exception e) {
        super.onOwnException(e);
        contextToast.showToast(R.string.toast_server_error,
                Toast.LENGTH_SHORT);
        if (callback != null) {
            // Falls back to whatever the user settings currently hold, which after an earlier
            // successful load is that load's profile and privilege.
            callback.onProfileFallback(AppFacade.instance().getUserService().getUserSettings().getProfile(), AppFacade.instance().getUserService().getUserSettings().getPrivilege());
        }
    }

    @Override
    protected void onClientError(int url, int errorCode,
                                 String errorMessage) {
        super.onClientError(url, errorCode, errorMessage);
        if (callback != null) {
            // Client errors get the superclass handling first, then the same fallback as server
            // exceptions, but without this class's toast.
            callback.onProfileFallback(AppFacade.instance().getUserService().getUserSettings().getProfile(), AppFacade.instance().getUserService().getUserSettings().getPrivilege());
        }
    }

    public interface ProfileLoadCallback {
        void onProfileLoaded(UserProfile profile, UserPrivilege
                privilege);

        void onProfileFallback(UserProfile profile, UserPrivilege
                privilege);
    }
}
