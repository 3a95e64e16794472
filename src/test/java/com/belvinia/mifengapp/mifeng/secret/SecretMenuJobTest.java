package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** J33: the secret screen's menu: subscribe and report on another's secret; chat toggle and delete on one's own. */
@RunWith(RobolectricTestRunner.class)
public class SecretMenuJobTest {

    @Test
    public void menuActionsReachTheBackend() {
        Store.User author = StandIn.signUp("13900033008");
        Store.Secret theirs = StandIn.backend().store.secret(Screens.post(author, "content", "别人的菜单秘密", "type", "ALL"));
        NavigationActivity nav = Screens.home("13900033001");
        Store.User me = StandIn.backend().store.userByPhone("13900033001");
        Store.Secret mine = StandIn.backend().store.secret(Screens.post(me, "content", "我自己的菜单秘密", "type", "ALL"));

        SecretActivity secret = Screens.openFromFeed(nav, "别人的菜单秘密");
        Screens.menu(secret, secret.getString(R.string.menu_subscribe_secret));
        Screens.await(() -> me.subscribedSecrets.contains(theirs.id));
        Screens.menu(secret, secret.getString(R.string.menu_report));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(report).clickOnItem(0);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> StandIn.backend().store.reports.toString().contains(theirs.id));
        assertTrue(StandIn.backend().store.reports.toString().contains("secret/report"));
        secret.finish();
        Screens.homeList(nav.getFeedFragment(), 1).startRefresh();   // the user pulls to see their own new secret

        SecretActivity own = Screens.openFromFeed(nav, "我自己的菜单秘密");
        Screens.menu(own, own.getString(R.string.action_block_conversation));
        Screens.await(() -> mine.chatBlocked);
        Screens.menu(own, own.getString(R.string.menu_remove));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> mine.removed && own.isFinishing());
    }
}
