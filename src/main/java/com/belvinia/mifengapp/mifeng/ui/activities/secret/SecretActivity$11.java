/*
 * Handler for a feed action that, when done, shows its message as a toast, calls access$4300 with
 * 16, clears the block mark on the current secret in storage and refreshes the options menu,
 * keeping the activity open.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;

class SecretActivity$11 extends com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.SecretErrorHandler
{

	@Override
	public void onDone()
	{
		activity.contextHelper.showToast(action.getMessage(), 0);
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$4300(activity, 16);
		activity.appFacade.getSecretStorage().blockSecret(false, activity.secret);
		activity.refreshOptionsMenu();
	}

	final SecretActivity activity;
	final FeedActionTask.FeedAction action;

	SecretActivity$11(SecretActivity secretactivity, FeedActionTask.FeedAction feedaction)
	{
		// secretactivity.super() binds this inner-class handler to its enclosing SecretActivity.
		secretactivity.super();
		activity = secretactivity;
		action = feedaction;
	}
}
