/*
 * Reload-view click handler: it calls access$5200 with true, then has commentRequester load the
 * current secret's detail again with secret and openId.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.view.View;

class SecretActivity$1$1
	implements View.OnClickListener
{

	@Override
	public void onClick(View view)
	{
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5200(observer.activity, true);
		observer.activity.commentRequester.loadSecretDetail(observer.activity.secret, observer.activity.openId);
	}

	final SecretActivity$1 observer;

	SecretActivity$1$1(SecretActivity$1 secretactivity_1)
	{
		super();
		observer = secretactivity_1;
	}
}
