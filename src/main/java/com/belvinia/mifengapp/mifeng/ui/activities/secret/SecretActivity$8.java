/*
 * Handler for a feed action that, once done, shows the action's message as a toast and closes the
 * secret through closeSecret, making no storage change of its own.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

class SecretActivity$8 extends com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.SecretErrorHandler
{

	@Override
	public void onDone()
	{
		ToastHelper.showToast(activity, action.getMessage(), 0);
		activity.closeSecret();
	}

	final SecretActivity activity;
	final FeedActionTask.FeedAction action;

	SecretActivity$8(SecretActivity secretactivity, FeedActionTask.FeedAction feedaction)
	{
		secretactivity.super();
		activity = secretactivity;
		action = feedaction;
	}
}
