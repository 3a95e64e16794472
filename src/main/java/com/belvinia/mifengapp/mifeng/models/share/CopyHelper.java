/*
 * Copies a share link for a secret to the clipboard and confirms with a long toast. When the
 * secret has a survey with options, the link is the survey prefix plus the id; otherwise it is the
 * secret share prefix plus the id.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;

public class CopyHelper {

    public static void copyText(Context context, Secret secret) {
        String text;

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        String baseUrl = AppConfigManager.getInstance(context).getConfigModule().getSecretSharePrefix() + secret.getId();

        // 如果是问道，则拼接特殊的URL
        if (secret == null || secret.getSurvey() == null || secret.getSurvey().getOptions() == null)
            text = baseUrl;
        else
            text = AppConfigManager.getInstance(context).getConfigModule().getSurveySharePrefix() + secret.getId();

        // Replaces whatever the clipboard held before.
        cm.setText(text);
        Toast.makeText(context, context.getString(R.string.copy_ok), Toast.LENGTH_LONG).show();
    }

}
