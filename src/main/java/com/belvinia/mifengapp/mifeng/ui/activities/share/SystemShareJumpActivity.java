/*
 * Receives images shared from other apps. For an ACTION_SEND intent it resolves the EXTRA_STREAM
 * content Uri to a file path through MediaStore and opens NavigationActivity with that path. It
 * shows a failure toast when the path is null or the query throws. The activity has no view of its
 * own and calls finish at the end of onCreate.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.share;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

public class SystemShareJumpActivity extends BaseMimiActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Intent.ACTION_SEND.equals(this.getIntent().getAction())) {
			Uri uri = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
			String[] file = new String[] { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = this.getContentResolver().query(uri, file, null, null, null);
				// A null cursor or an empty result ends quietly, without a toast.
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(file[0]));
					if (path == null) {
						this.contextHelper.showToast(R.string.toast_selected_image_failed, Toast.LENGTH_SHORT);
					} else {
						NavigationActivity.startWithImage(this, path);
					}
				}
			} catch (Exception e) {
				this.contextHelper.showToast(R.string.toast_selected_image_failed, Toast.LENGTH_SHORT);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		this.finish();
	}
}
