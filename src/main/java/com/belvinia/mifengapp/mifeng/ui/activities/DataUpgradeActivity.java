/*
 * Shows a progress bar for at least five seconds while CacheUpgrader.upgrade runs on a background
 * thread, then moves on to NavigationActivity. The timer and the upgrade each set their own flag
 * and then call navigateIfReady. That method proceeds only once both flags are true, so whichever
 * side finishes second triggers the navigation. The back key is swallowed so the screen cannot be
 * left early.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.CacheUpgrader;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

public class DataUpgradeActivity extends Activity
{
	private ProgressBar progressBar;

	private boolean timerFinished = false;

	private boolean upgradeFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_upgrade);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(0);

		CountDownTimer timer = new CountDownTimer(5000, 50)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Each 50 ms tick is one step of 100. Example: with 2500 ms left, (5000 - 2500) /
				// 50 = 50.
				int current = (int) (5000 - millisUntilFinished) / 50;
				progressBar.setProgress(current);
			}

			@Override
			public void onFinish()
			{
				// Set to 100 explicitly because the last tick need not land exactly on the end.
				progressBar.setProgress(100);
				timerFinished = true;
				navigateIfReady();
			}
		};
		timer.start();

		ThreadHelper.runInBackground(new Runnable()
		{
			@Override
			public void run()
			{
				CacheUpgrader.upgrade();
				upgradeFinished = true;
				navigateIfReady();
			}
		});
	}

	private void navigateIfReady()
	{
		if (upgradeFinished && timerFinished)
		{
			startActivity(new Intent(this, NavigationActivity.class));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consuming the back key here means it never reaches the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// do not press back
	}

	public static void start(Context context)
	{
		context.startActivity(new Intent(context, DataUpgradeActivity.class));
	}
}
