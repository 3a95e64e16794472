/*
 * Onboarding screen that asks the user to upload contacts; the skip action is its only user exit.
 * Tapping upload requests READ_CONTACTS if needed. Once it is granted, directly or through
 * onRequestPermissionsResult, the screen clears the contact-unauthorized flag, asks
 * ContactUploader to upload everything and sends a broadcast. Upload progress arrives through a
 * local broadcast receiver that is registered between onStart and onStop. State 0 shows a blocking
 * dialog, states 1 and 3 open the contacts web page, and state 2 or a missing state finishes and
 * navigates. The back key and the home button are disabled.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader.UploadType;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class EnableFriendCircleActivity extends BaseMimiActivity implements View.OnClickListener
{
	private Button uploadContactButton;

	private ContactUploadReceiver receiver;
	private IntentFilter filter;

	public static void start(Context context)
	{
		Intent intent = new Intent(context, EnableFriendCircleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_friend_circle);

		uploadContactButton = (Button) findViewById(R.id.upload_contact);
		uploadContactButton.setOnClickListener(this);
		// Records that the pre-permission dialog has been shown as soon as this screen opens.
		appFacade.getCommonStorage().setShownContactPrePermissionDialogInGuide(true);
		// Event report
		if (appFacade.getCommonStorage().isNewUser())
		{
			EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_SHOW);
		}

		// 隐藏返回键
		findViewById(R.id.action_bar_home).setVisibility(View.INVISIBLE);
		// Padding is removed so the title does not keep the space of the hidden home button.
		findViewById(R.id.action_bar_title_block).setPadding(0, 0, 0, 0);
	}

	/**
	 * Left empty so no back action is attached to the action-bar home view.
	 */
	@Override
	protected void bindBackListener()
	{
	}

	/**
	 * Back is ignored; skip is the way out.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// 跳过
		SpannableString skipText = (SpannableString) AppUtils.colorText("跳过", getResources().getColor(R.color.colorPrimary));
		// The "skip" key is what onMenuItemClick matches.
		addActionBarItem(new MimiMenuItem("skip", skipText));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onMenuItemClick(MimiMenuItem item)
	{
		if (TextUtils.equals(item.getKey(), "skip"))
		{
			if (appFacade.getCommonStorage().isNewUser())
			{
				EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_SKIP);
			}
			finishAndNavigate();
		}
	}

	/**
	 * Left empty so this screen never returns to the feed on its own.
	 */
	@Override
	protected void returnToFeed()
	{
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Receiver and filter are built once and reused across start/stop cycles, so the same
		// progress dialog persists.
		if (receiver == null)
		{
			receiver = new ContactUploadReceiver(this);
			filter = new IntentFilter(ContactUploader.uploadAction);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (receiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		if (id == uploadContactButton.getId())
		{
			// Same steps as the granted branch of onRequestPermissionsResult; the two must be kept
			// in step.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
			{
				// 点击“上传通讯录”
				if (appFacade.getCommonStorage().isNewUser())
				{
					EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_DONE);
				}
				AppFacade.instance().getCommonStorage().setContactUnAuthorized(false);
				ContactUploader.getInstance().requestUpload(UploadType.ALL);
				sendBroadcast(new Intent(ContactUploader.uploadAction));
			}
			else
			{
				// The result comes back in onRequestPermissionsResult under
				// PermissionUtil.codeThree.
				ActivityCompat.requestPermissions(this, PermissionUtil.contactsPermissions, PermissionUtil.codeThree);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request was interrupted
		if (requestCode == PermissionUtil.codeThree && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			if (appFacade.getCommonStorage().isNewUser())
			{
				EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CONTACTS_DONE);
			}
			AppFacade.instance().getCommonStorage().setContactUnAuthorized(false);
			ContactUploader.getInstance().requestUpload(UploadType.ALL);
			sendBroadcast(new Intent(ContactUploader.uploadAction));
		}
	}

	private class ContactUploadReceiver extends BroadcastReceiver
	{
		private ProgressingDialog progressDialog;
		private ToastHelper toastHelper;

		public ContactUploadReceiver(Context context)
		{
			progressDialog = new ProgressingDialog(EnableFriendCircleActivity.this);
			// The dialog cannot be cancelled by the user while the upload runs; only a later
			// upload state closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			toastHelper = new ToastHelper(context);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (TextUtils.equals(intent.getAction(), ContactUploader.uploadAction))
			{
				// The default of 2 means a broadcast without a state is handled like state 2,
				// which finishes the screen.
				int uploadState = intent.getIntExtra("uploadState", 2);

				switch (uploadState)
				{
					// Repeated state-0 broadcasts show the dialog only once.
					case 0:
						if (!progressDialog.isShowing())
						{
							progressDialog.show();
						}
						break;
					case 1:
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						WebViewActivity.startWithPath(EnableFriendCircleActivity.this, "contacts");
						break;
					case 2:
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// Finishes without opening the contacts page.
						finishAndNavigate();
						break;
					case 3:
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						WebViewActivity.startWithPath(EnableFriendCircleActivity.this, "contacts");
						break;
				}
			}
		}
	}

	private void finishAndNavigate()
	{
		// Sets the skip flag in common storage, navigates with load type 0, then finishes so this
		// screen is not left on the back stack.
		appFacade.getCommonStorage().setSkipEnableFriendCircleActivity(true);
		NavigationActivity.startWithLoadType(this, 0);
		finish();
	}
}
