package com.belvinia.mifengapp.mifeng.lab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.AnonymousLetterReceiversActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyUserListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.SendAnonymousLetterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J21 (lab): after the location prompt, the nearby list (nearby/users) shows a discoverable user close by. An
 * anonymous letter to a contact's phone starts a chat with the user of that phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

    @Test
    public void listsTheUsersNearby() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.User near = StandIn.signUp("13700021001");
        StandIn.call("POST", "nearby/user", StandIn.form("gender", "FEMALE", "description", "就在附近的我", "discoverable", "true"),
                StandIn.cookie(near));
        StandIn.call("POST", "nearby/users", StandIn.form("lon", "116.40", "lat", "39.91"), StandIn.cookie(near));
        StandIn.signInApp(app, "13700021002");

        NearbyUserListActivity nearby = Robolectric.buildActivity(NearbyUserListActivity.class).setup().get();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the app's location prompt: allow
        ListView users = (ListView) nearby.findViewById(R.id.list);
        StandIn.idleUntil(() -> Screens.shown(users).contains("就在附近的我"), 10000);
    }

    @Test
    public void anonymousLetterStartsAChat() {
        Store.User to = StandIn.signUp("13700021003");
        StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700021004");
        SendAnonymousLetterActivity letter = Robolectric.buildActivity(SendAnonymousLetterActivity.class).setup().get();
        letter.clickOnReceiver(null);   // the contact picker, answered as its row for that contact answers
        shadowOf(letter).receiveResult(new Intent(letter, AnonymousLetterReceiversActivity.class), Activity.RESULT_OK,
                SendAnonymousLetterActivity.buildContactIntent(new Contact("1", "小林", "137 0002 1003")));
        StandIn.type(letter, R.id.edit_box, "一直想对你说声谢谢，那天多亏了你");
        shadowOf(letter).clickMenuItem(R.id.action_send_anonymous_letter);
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                for (Store.Chat c : StandIn.backend().store.chats.values()) {
                    if ("ANONYMOUS_LETTER".equals(c.type) && c.members.contains(to.id) && !c.messages.isEmpty()) return letter.isFinishing();
                }
            }
            return false;
        }, 10000);
    }
}
