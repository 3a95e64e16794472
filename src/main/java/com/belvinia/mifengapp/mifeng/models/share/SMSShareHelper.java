/*
 * Opens an SMS app with the content prefilled, or shows a toast naming SMS when no app can handle
 * the intent.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class SMSShareHelper {
    public static void share(Activity activity, String content) {
        // No number follows smsto:, so the recipient is left empty.
        Uri smsUri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
        // Checked before the body is added; on failure nothing is started.
        if (!AppUtils.canHandleIntent(activity, it)) {
            ToastHelper.showToast(activity, activity.getString(R.string.toast_no_match_app_found, "短信"), Toast.LENGTH_SHORT);
            return;
        }

        it.putExtra("sms_body", content);
        activity.startActivity(it);
    }
}
