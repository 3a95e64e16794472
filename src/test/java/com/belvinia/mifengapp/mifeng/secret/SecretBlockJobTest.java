/*
 * Blocks and unblocks another user's circle secret through the secret screen's menu. The secret is
 * posted before the app's user signs in, so it is in the first feed load. After the block is
 * confirmed, the test waits on the user's blockedSecrets in the store and on the feed losing the
 * row. Unblocking takes no confirmation here, and the secret returns only after a feed refresh.
 */
package com.belvinia.mifengapp.mifeng.secret;

import android.content.DialogInterface;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J33: block a circle's secret from its menu (feed/block, confirmed), the feed drops it; unblock it from the same menu (feed/unblock). */
@RunWith(RobolectricTestRunner.class)
public class SecretBlockJobTest {

    @Test
    public void blocksAndUnblocksFromTheMenu() {
        Store.User author = StandIn.signUp("13980330008");
        String sid = Screens.post(author, "content", "不想看的圈子秘密", "type", "CIRCLE", "circleId", "900001");
        NavigationActivity nav = Screens.home("13980330001");
        // Looked up after home() has signed this phone up; the same user object is polled later.
        Store.User me = StandIn.backend().store.userByPhone("13980330001");
        SecretActivity secret = Screens.openFromFeed(nav, "不想看的圈子秘密");

        Screens.menu(secret, secret.getString(R.string.block));
        StandIn.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the store rather than the screen, so the block request has reached the backend
        // before the feed is checked.
        Screens.await(() -> me.blockedSecrets.contains(sid));
        XListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> !Screens.shown(feed).contains("不想看的圈子秘密"));

        // The same secret screen is still open; menu asserts the entry exists, so this also checks
        // that the menu now offers unblock.
        Screens.menu(secret, secret.getString(R.string.unblock));
        Screens.await(() -> !me.blockedSecrets.contains(sid));
        feed.startRefresh();   // the user pulls the feed: it is back
        Screens.await(() -> Screens.shown(feed).contains("不想看的圈子秘密"));
    }
}
