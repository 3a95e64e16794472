package com.belvinia.mifengapp.mifeng.secret;

import android.content.ClipboardManager;
import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J39: the secret's share dialog copies the secret's link. */
@RunWith(RobolectricTestRunner.class)
public class ShareSecretJobTest {

    @Test
    public void shareDialogCopiesTheLink() {
        Store.User author = StandIn.signUp("13900039008");
        String sid = Screens.post(author, "content", "值得分享的秘密", "type", "ALL");
        SecretActivity secret = Screens.openFromFeed(Screens.home("13900039001"), "值得分享的秘密");
        Screens.menu(secret, secret.getString(R.string.action_copy));
        ClipboardManager clipboard = (ClipboardManager) secret.getSystemService(Context.CLIPBOARD_SERVICE);
        Screens.await(() -> clipboard.getText() != null && clipboard.getText().toString().contains(sid));
    }
}
