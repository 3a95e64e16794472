/*
 * Hosts one of two alert dialogs chosen by the "type" extra, and finishes or ends the process when
 * the dialog closes. Type 1 offers to go back to NavigationActivity with "checkUpdate" set. Type 2
 * reports a download error and kills the process on dismiss. Any other value, including a missing
 * extra (which defaults to 0), is logged and the activity finishes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogActivity extends BaseMimiActivity
{
	private static final Logger logger = LoggerFactory.getLogger(DialogActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		if (type == 1)
		{
			TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), eventBus);
			builder.setMessage(R.string.unsupported_notification_dialog_message);
			builder.setNegativeButton(R.string.unsupported_notification_dialog_button_cancel, null);
			builder.setPositiveButton(R.string.unsupported_notification_dialog_button_confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					Intent navigationIntent = new Intent(DialogActivity.this, NavigationActivity.class);
					// CLEAR_TOP brings an existing NavigationActivity forward and removes the
					// activities above it.
					navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					navigationIntent.putExtra("checkUpdate", true);
					startActivity(navigationIntent);
				}
			});
			Dialog dialog = builder.show();
			// The listener fires after either button or a cancel, so the activity closes in every
			// case.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
		}
		else if (type == 2)
		{
			TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), eventBus);
			builder.setTitle(R.string.app_update);
			builder.setMessage(R.string.toast_download_error);
			builder.setNegativeButton(R.string.confirm, null);
			Dialog dialog = builder.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Both calls end the app as soon as the error dialog is dismissed by any
					// means.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
		}
		else
		{
			logger.warn("Unsupported dialog type : " + type);
			finish();
		}
	}
}
