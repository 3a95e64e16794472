/*
 * One test grants location and has a woman, through backend calls, save a nearby profile with a
 * knock question and report a position. It then signs the app in as a man and opens the nearby
 * list. Her row is found by the NearbyUser tag that userRow reads, and tapping it opens a single
 * chat that must show her question. The answer is checked in the store: a NEARBY chat owned by him
 * with her as a member, not yet accepted, whose last message is the answer.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyUserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J50: tapping a woman with a knock question in the nearby list opens a knock chat showing her question
 * (chat/messages by nid, knockNotice); the answer sent starts the knock (chat/message nid) on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockJobTest {

    @Test
    public void knockWithAnAnswer() {
        // Location is granted up front, so the only dialog left is the app's own location prompt,
        // answered right after the list is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final Store.User her = StandIn.signUp("13800050021");
        call("POST", "nearby/user", form("gender", "FEMALE", "description", "爱看书", "knockQuestion", "你最近在读什么书？"), cookie(her));
        // Reporting her coordinates is what lets her appear among the nearby users.
        call("POST", "nearby/users", form("lon", "116.40", "lat", "39.91"), cookie(her));
        // Unlike signUp, this signs the app itself in as the man, so the screens below act as him.
        final Store.User me = StandIn.signInApp(RuntimeEnvironment.getApplication(), "13800050022");

        NearbyUserListActivity nearby = Robolectric.buildActivity(NearbyUserListActivity.class).setup().get();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the app's location prompt: allow
        final ListView users = (ListView) nearby.findViewById(R.id.list);
        final View[] row = new View[1];
        idleUntil(() -> (row[0] = userRow(users, her.id)) != null, 10000);
        row[0].performClick();

        SingleChatActivity screen = StandIn.started(SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.find(messages, "你最近在读什么书？") >= 0, 10000);
        StandIn.type(screen, R.id.edit_box, "在读三体");
        screen.clickOnSend(null);
        idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                for (Store.Chat c : StandIn.backend().store.chats.values()) {
                    if ("NEARBY".equals(c.type) && c.members.contains(her.id) && me.id.equals(c.ownerId)) {
                        // Polling returns at the first chat that matches type, member and owner;
                        // if its state is not yet right, the result is false and polling goes on.
                        return !c.knockAccepted && "在读三体".equals(last(c).content.trim());
                    }
                }
            }
            return false;
        }, 10000);
    }

    /**
     * Builds each row with getView and compares the id of its NearbyUser tag; null means she is
     * not listed yet.
     */
    private static View userRow(ListView list, String userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof NearbyUser && userId.equals(((NearbyUser) row.getTag()).getId())) return row;
        }
        return null;
    }
}
