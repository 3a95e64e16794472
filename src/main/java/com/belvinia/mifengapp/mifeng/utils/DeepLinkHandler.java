/*
 * Opens the change-phone-number screen for the one exact deep link it recognizes and ignores every
 * other string, including null.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;

import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ChangePhoneNumberActivity;

public class DeepLinkHandler {

    public static void handleDeepLink(Context context, String deepLink) {
        if ("mifeng://reset/phoneNumber".equals(deepLink)) {
            // Context must be an Activity because of this cast.
            ChangePhoneNumberActivity.start((Activity) context);
        }
    }

}
