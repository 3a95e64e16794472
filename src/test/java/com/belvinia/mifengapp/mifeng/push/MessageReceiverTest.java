/*
 * Calls MessageReceiver.onReceive directly with push-received broadcasts, then counts the
 * notifications posted through Robolectric's NotificationManager shadow. The first test checks
 * that delivering the same payload twice gives one notification. The second checks that a
 * broadcast with no payload posts none.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: a push payload broadcast to the app is handled once; a type the app doesn't know becomes a
 * notification with the payload's message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void unknownTypeNotifiesOnceForDuplicates() {
        Context app = MainApplication.getInstance();
        Intent intent = new Intent(AvatarUtils.BroadcastActions.pushMsgReceivedAction);
        // The payload is JSON as bytes, with a TRACK_ID and a TYPE value that the test expects to
        // fall through to a plain notification.
        intent.putExtra(PushService.ACTION_MSG_MESSAGE,
                "{\"TRACK_ID\":\"t1\",\"TYPE\":\"SOMETHING_NEW\",\"MESSAGE\":\"你好\"}".getBytes());
        MessageReceiver receiver = new MessageReceiver();
        receiver.onReceive(app, intent);
        // The same intent, with the same TRACK_ID, is delivered a second time; the assertion below
        // allows only one notification.
        receiver.onReceive(app, intent);
        // Lets any notification work posted to the main looper run before counting.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void broadcastWithoutPayloadIsIgnored() {
        Context app = MainApplication.getInstance();
        new MessageReceiver().onReceive(app, new Intent(AvatarUtils.BroadcastActions.pushMsgReceivedAction));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
