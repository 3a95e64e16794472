package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.share.ShareInsideController;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareToChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J39: sharing a secret from its share panel to the app's own contacts opens the chat picker with it and reports the share (feed/share). */
@RunWith(RobolectricTestRunner.class)
public class ShareReportJobTest {

    @Test
    public void shareToContactsIsReported() {
        Store.User author = StandIn.signUp("13900039108");
        String sid = Screens.post(author, "content", "转给朋友看看", "type", "ALL");
        SecretActivity secret = Screens.openFromFeed(Screens.home("13900039101"), "转给朋友看看");
        Screens.menu(secret, secret.getString(R.string.share_chat));

        ShareToChatActivity picker = Screens.next(ShareToChatActivity.class);
        assertEquals(sid, ((ShareInsideController.ShareInsideSecretItem)
                picker.getIntent().getSerializableExtra("chatShareItem")).getSecretId());
        Store.Secret shared = StandIn.backend().store.secrets.get(sid);
        Screens.await(() -> shared.shares == 1);
    }
}
