/*
 * Handler for a feed action that, once done, shows its message as a toast and flips the secret's
 * subscribed flag locally. It then invalidates the options menu so the menu is rebuilt after the
 * change, and calls access$4300 with 2.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;

class SecretActivity$9 extends com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.SecretErrorHandler
{

	@Override
	public void onDone()
	{
		activity.contextHelper.showToast(action.getMessage(), 0);
		activity.secret.setSubscribed(!activity.secret.isSubscribed());
		activity.invalidateOptionsMenu();
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$4300(activity, 2);
	}

	final SecretActivity activity;
	final FeedActionTask.FeedAction action;

	SecretActivity$9(SecretActivity secretactivity, FeedActionTask.FeedAction feedaction)
	{
		secretactivity.super();
		activity = secretactivity;
		action = feedaction;
	}
}
