/*
 * Error handler for a feed action. When the action is done, onDone shows the action's message as a
 * toast, calls access$4300 with 8, marks the current secret as blocked in secret storage and
 * finishes the activity. SecretErrorHandler is an inner class of SecretActivity, so the
 * constructor binds it to secretactivity.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

class SecretActivity$10 extends com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.SecretErrorHandler
{

	@Override
	public void onDone()
	{
		ToastHelper.showToast(activity, action.getMessage(), 0);
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$4300(activity, 8);
		activity.appFacade.getSecretStorage().blockSecret(true, activity.secret);
		activity.finish();
	}

	final SecretActivity activity;
	final FeedActionTask.FeedAction action;

	SecretActivity$10(SecretActivity secretactivity, FeedActionTask.FeedAction feedaction)
	{
		secretactivity.super();
		activity = secretactivity;
		action = feedaction;
	}
}
