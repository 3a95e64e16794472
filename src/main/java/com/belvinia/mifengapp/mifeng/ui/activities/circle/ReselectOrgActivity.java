/*
 * Search-organisation page for switching to another organisation. Both launch methods start it for
 * a result with request code 43, and launchModify also passes a "requestModify" flag. When the
 * user's extended profile update arrives, it clears the validation-needed preference, sets the
 * red-dot preference and returns RESULT_OK.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;

/**
 * 用户选择其它组织的页面
 */
public class ReselectOrgActivity extends AbsSearchOrgActivity {

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, ReselectOrgActivity.class);
		activity.startActivityForResult(intent, 43);
	}

	public static void launchModify(Activity activity, boolean requestModify) {
		Intent intent = new Intent(activity, ReselectOrgActivity.class);
		intent.putExtra("requestModify", requestModify);
		activity.startActivityForResult(intent, 43);
	}

	@Override
	public void onUserExtendUpdated(UserExtend userExtend) {
		/** 清除组织需要认证的标志位 */
		preferencesHelper.savePrivate(false, "organizationValidationNeeded");
		/** 设置组织显示小红点 */
		preferencesHelper.savePrivate(true, "first_organization_need_validation_reddot");
		setResult(RESULT_OK);
		finish();
	}
}
