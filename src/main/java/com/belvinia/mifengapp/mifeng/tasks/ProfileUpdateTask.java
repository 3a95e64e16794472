/*
 * Updates the user's gender, organisation and description on the server and stores the returned
 * profile locally. updateProfile rebuilds params from the arguments that are set and starts the
 * task, and postProfile posts them to user/profile. On success the response is mapped to
 * UserProfileResp, its profile is set on the user settings, and those settings are persisted. A
 * failure shows a toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.network.domain.UserProfileResp;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateTask extends ProgressDialogTask {

	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public Object call() {
		return postProfile();
	}

	public ProfileUpdateTask(Activity activity) {
		super(activity);
	}

	@Override
	protected void onDataReceived(JsonNode data, JsonNode nodeData)
			throws JsonParseException {
		UserProfileResp resp = AppFacade.instance().getJacksonMapper()
				.readValue(data.toString(), UserProfileResp.class);
		AppFacade.instance().getUserService().getUserSettings()
				.setProfile(UserProfile.parseUserProfile(resp.getProfile()));
		// Persisting right after the set keeps the stored settings in step with the copy in
		// memory.
		AppFacade.instance().getUserService().persistentUserSettings();
	}

	public void updateProfile(Gender gender, OrganizationV2 organization,
			String industry) {
		// Cleared first so that fields from a previous call are not sent again.
		params.clear();
		if (gender != null) {
			params.put("gender", gender);
		}
		if (organization != null) {
			params.put("organizationId", organization.getId());
		}
		// The industry text is sent under the "description" key; a null or empty value leaves it
		// out.
		if (!org.apache.commons.lang.StringUtils.isEmpty(industry)) {
			params.put("description", industry);
		}
		super.execute();
	}

	public JsonNode postProfile() {
		return httpHelper.post("user/profile", params);
	}

	@Override
	protected void onOwnException(Exception e) {
		contextToast.showToast(R.string.org_set_fail, Toast.LENGTH_SHORT);
	}
}
