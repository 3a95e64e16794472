/*
 * Makes two checks on InviteActivity for a signed-in user. Opened with an invitation URI whose pno
 * names another registered user, the screen must send a friend request on its own. The request
 * shows as the add-friend toast and as exactly one application in the backend store from me to
 * that user. Opened plainly with contacts marked as authorized, a click on the invite list's first
 * row must start WebViewActivity with path contacts.
 */
package com.belvinia.mifengapp.mifeng.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InviteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J19: the invite screen opened by an invitation link adds that number as a friend (friend/add): its owner gets an application. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    @Test
    public void invitationLinkAsksTheNumberToBeFriends() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13700019001");
        Store.User friend = StandIn.signUp("13700019002");
        Intent link = new Intent(app, InviteActivity.class)
                .setData(Uri.parse("mifeng://invite?pno=13700019002&snsType=WEIXIN&openId=wx-19002"));
        // No click is made here: setup takes the activity through create, start and resume, and
        // the request must come from the intent's data alone.
        Robolectric.buildActivity(InviteActivity.class, link).setup();

        StandIn.idleUntil(() -> app.getString(R.string.add_friend_success).equals(StandIn.toast()), 10000);
        synchronized (StandIn.backend().store) {
            // A count of exactly one also catches a request that was sent more than once during
            // setup.
            assertEquals(1, StandIn.backend().store.applications.size());
            assertEquals(me.id, StandIn.backend().store.applications.get(0).fromId);
            assertEquals(friend.id, StandIn.backend().store.applications.get(0).toId);
        }
    }

    @Test
    public void contactsEntryOpensTheContactsPageOnceContactsAreAuthorized() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700019003");
        // Contacts are marked as authorized before the activity is built, since the row's click is
        // checked for the authorized case only.
        AppFacade.instance().getCommonStorage().setContactUnAuthorized(false);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((InviteList) invite.findViewById(R.id.invite_list)).getChildAt(0).performClick();   // the contacts row
        assertEquals("contacts", StandIn.started(WebViewActivity.class).get().getIntent().getStringExtra("path"));
    }
}
