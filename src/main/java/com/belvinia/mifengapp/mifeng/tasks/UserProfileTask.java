/*
 * Loads either the signed-in user's own profile or another user's information by id, and hands the
 * raw JSON to the callback. requestProfile picks the URI from selfProfile. Only for the own
 * profile does onDataReceived build the profile, privilege and extension entities, store them in
 * the user service's settings, persist them and update private preferences. A server exception
 * shows a toast and then calls onProfileFailed; a client error calls onProfileFailed after the
 * superclass handling. The progress dialog is shown only when showProgress is set.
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

public class UserProfileTask extends ProgressDialogTask {
    private UserProfileCallback callback;
    private boolean showProgress;
    /**
     * Defaults to true, so the own-profile endpoint is used until loadProfile passes false.
     */
    private boolean selfProfile = true;
    private String secretUserId;

    @Override
    public Object call() {
        return requestProfile();
    }

    public UserProfileTask(Activity context) {
        super(context);
    }

    public void loadProfile(UserProfileCallback callback, boolean showProgress, boolean selfProfile, String secretUserId) {
        super.execute();
        this.secretUserId = secretUserId;
        this.selfProfile = selfProfile;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // When false, the dialog never shows, so the CancelTasksEvent registration tied to showing
        // it never happens.
        if (showProgress) {
            super.onPreExecute();
        }
    }

    public JsonNode requestProfile() {
        Map<String, Object> params = new HashMap<>();
        // For example, selfProfile false with secretUserId abc gives secret/user/information/abc.
        // The id is appended as given.
        String uri = selfProfile ? "user/profile" : "secret/user/information/" + secretUserId;
        return httpHelper.get(uri, params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode errors)
            throws JsonParseException {
        // For another user's information, nothing is stored locally; the data only goes to the
        // callback.
        if (selfProfile) {
            UserProfileResp resp = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), UserProfileResp.class);

            UserProfile profile = UserProfile.parseUserProfile(resp.getProfile());
            profile.setUserId(resp.getUserId());
            // Saved only when present, so a missing id keeps the previously stored user_id.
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
            // Persisted after all five setters, so the stored settings match this response.
            AppFacade.instance().getUserService().persistentUserSettings();

            OrganizationV2 organizationV2 = profile.getAppOrganizationV2();
            if (organizationV2 != null) {
                // Both flags are written only when an organization is attached. validationNeeded
                // is the negation of isOrganizationValidated, and splits is true only for status
                // SPLITED.
                prefHelper.savePrivate(!profile.isOrganizationValidated(),
                        "organizationValidationNeeded");
                prefHelper.savePrivate(organizationV2.getCircleStatus() == CircleStatus.SPLITED,
                        "organization_splits");
            }

            prefHelper.savePrivate(false, "update_profile");
        }
        if (callback != null) {
            // The callback gets the raw data node in both modes, not the parsed profile.
            callback.onProfileLoaded(data);
        }

    }

    @Override
    protected void onOwnException(Exception e) {
        super.onOwnException(e);
        // Only server exceptions show this toast. Client errors rely on the superclass for any
        // message before onProfileFailed.
        contextToast.showToast(R.string.toast_server_error,
                Toast.LENGTH_SHORT);
        if (callback != null) {
            callback.onProfileFailed();
        }
    }

    @Override
    protected void onClientError(int url, int errorCode,
                                 String errorMessage) {
        super.onClientError(url, errorCode, errorMessage);
        if (callback != null) {
            callback.onProfileFailed();
        }
    }

    public interface UserProfileCallback {
        void onProfileLoaded(JsonNode profile);

        void onProfileFailed();
    }
}
