package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class DeletableImageActivity extends ImageActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.deletable_image_activity_actions, menu);
		MenuItem deleteItem = menu.findItem(R.id.action_delete);
		String deleteText = getString(R.string.action_delete);
		// Recolors the delete title with the enabled action-bar text color.
		CharSequence coloredText = AppUtils.colorText(deleteText, getResources().getColor(R.color.action_bar_action_enabled_text));
		deleteItem.setTitle(coloredText);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			case R.id.action_delete:
				Intent intent = new Intent();
				intent.putExtra("path", getIntent().getStringExtra("deletable_image_path"));
				setResult(Activity.RESULT_OK, intent);
				finish();
				result = true;
				break;

			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
		}

		return result;
	}

	public static void start(Activity context, String imagePath, String title)
	{
		// The prefix turns the filesystem path into a file URI for ImageActivity to display.
		Intent intent = createIntent(context, DeletableImageActivity.class, "file://" + imagePath, title);
		intent.putExtra("deletable_image_path", imagePath);
		context.startActivityForResult(intent, 53);
	}
}
