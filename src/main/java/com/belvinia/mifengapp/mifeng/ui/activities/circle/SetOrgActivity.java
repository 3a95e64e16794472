/*
 * Search-organisation page used to set the user's own organisation. It is started for a result
 * with request code 31, with either an is-new-user flag or a "callbackIntent" extra. For new
 * users, backing out opens the navigation screen with its guide and reports an abandon event.
 * returnToFeed opens that screen for every user. After the profile update, a new user also gets
 * the flag that shows set-org guidance, and RESULT_OK is returned.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class SetOrgActivity extends AbsSearchOrgActivity {

	/** 新用户 */
	private boolean isNewUser;

	public static void launch(Activity activity, boolean isNewUser) {
		Intent intent = new Intent(activity, SetOrgActivity.class);
		intent.putExtra("is_new_user", isNewUser);
		activity.startActivityForResult(intent, 31);
	}

	public static void launchWithCallback(Activity activity, Intent callbackIntent) {
		Intent intent = new Intent(activity, SetOrgActivity.class);
		intent.putExtra("callbackIntent", callbackIntent);
		activity.startActivityForResult(intent, 31);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is read before super.onCreate, so it is already set while the base class's
		// creation runs.
		isNewUser = getIntent().getBooleanExtra("is_new_user", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void finishOnBack() {
		super.finishOnBack();
		if (isNewUser) {
			NavigationActivity.startWithGuide(this, false, true);
			EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.ABANDON_IN_SEARCH_ORG);
		}
	}

	@Override
	public void onBackPressed() {
		// The new-user exit path fires only when at most one back-stack entry remains, which means
		// back is leaving the first page rather than popping a deeper one.
		if (isNewUser && fragmentManager.getBackStackEntryCount() <= 1) {
			NavigationActivity.startWithGuide(this, false, true);
			EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.ABANDON_IN_SEARCH_ORG);
		}
		super.onBackPressed();
	}

	@Override
	public void onUserExtendUpdated(UserExtend userExtend) {
		if (isNewUser) {
			/** 新用户设置所属组织之后，显示出引导页 */
			preferencesHelper.savePrivate(true, "show_set_org_guidance");
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void returnToFeed() {
		NavigationActivity.startWithGuide(this, false, true);
	}
}
