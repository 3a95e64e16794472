package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;

/**
 * 选择组织的页面
 */
public class SelectOrgActivity extends AbsSearchOrgActivity {

	public static void launch(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SelectOrgActivity.class), 32);
	}

	@Override
	public void onUserExtendUpdated(UserExtend userExtend) {
		// Returns RESULT_OK for request code 32, using this activity's own launch intent as the
		// result data, with the organisation the profile now holds as "org".
		setResult(RESULT_OK, getIntent().putExtra("org", appFacade.getUserService().getUserSettings().getProfile().getAppOrganizationV2()));
		finish();
	}
}
