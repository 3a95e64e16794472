package com.belvinia.mifengapp.mifeng.models.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class SystemShareHelper {
    /**
     * Shares the text, with the image when one is given, through the system chooser. If nothing
     * can handle it, a toast is shown and no activity starts.
     */
    public static void share(Context context, String title, Uri image, String text) {
        Intent it = new Intent(Intent.ACTION_SEND);
        if (image != null) {
            it.setType("image/*");
            it.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            it.setType("text/plain");
        }
        if (!TextUtils.isEmpty(title)) {
            it.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        it.putExtra(Intent.EXTRA_TEXT, text);
        if (!AppUtils.canHandleIntent(context, it)) {
            ToastHelper.showToast(context, context.getString(R.string.toast_no_match_app_found, context.getString(R.string.system_share)), Toast.LENGTH_SHORT);
            return;
        }
        Intent chooser = Intent.createChooser(it, context.getString(R.string.system_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
