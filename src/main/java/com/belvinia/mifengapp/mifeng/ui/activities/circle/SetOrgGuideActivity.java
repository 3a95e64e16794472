package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

/**
 * 引导用户设置所属组织的页面
 */
public class SetOrgGuideActivity extends AbsSearchOrgActivity {

	/**
	 * Started without a result request, with "aboutGuide" set to true.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, SetOrgGuideActivity.class);
		intent.putExtra("aboutGuide", true);
		context.startActivity(intent);
	}

	/**
	 * Back binding here only initialises the action bar and sets the title. onBackAtFirstEntry and
	 * returnToFeed are deliberately empty for this page.
	 */
	@Override
	protected void bindBackListener() {
		getActionBarHelper().hideNavIcon();
		setTitle(getString(R.string.org_set_my_org));
	}

	@Override
	public void onBackAtFirstEntry() {
	}

	@Override
	protected void returnToFeed() {
	}

	@Override
	public void onUserExtendUpdated(UserExtend userExtend) {
		// Once the organization is saved, navigation opens via startWithLoadType and this guide
		// page closes.
		NavigationActivity.startWithLoadType(this, 0);
		finish();
	}
}
