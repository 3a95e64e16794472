/*
 * Checks two sharing paths for a feed card. The card's share button opens a dialog that must lay
 * out all seven share targets with non-zero size, and tapping the QQ空间 target must raise the
 * secret's share count in the backend store to one. It then opens the same secret's detail screen
 * and uses its copy menu item, passing once the system clipboard holds text containing the secret
 * id.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** J39: the card's share dialog shows every way to share (QQ空间 reports the share); the secret's menu copies its link. */
@RunWith(RobolectricTestRunner.class)
public class ShareSecretJobTest {

    @Test
    public void shareDialogShowsEveryWayAndCopiesTheLink() {
        Store.User author = StandIn.signUp("13900039008");
        String sid = Screens.post(author, "content", "值得分享的秘密", "type", "ALL");
        NavigationActivity nav = Screens.home("13900039001");
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.row(feed, "值得分享的秘密") != null);
        Screens.attached(feed, "值得分享的秘密").findViewById(R.id.share_bb).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // The dialog's decor view has no size until a layout pass has run, so the test waits for a
        // positive width; before that, every item would report zero width and height.
        Screens.await(() -> dialog.getWidth() > 0);
        // Searches start from row_1's parent so that targets outside row_1 can be found as well.
        View items = (View) dialog.findViewById(R.id.row_1).getParent();
        for (String way : new String[]{"私信好友", "微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "更多"}) {
            View item = Screens.withText(items, way);
            // The way's text is the assertion message, so a failure names the target that was
            // hidden or had zero width or height.
            assertTrue(way, item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
        }
        Screens.withText(items, "QQ空间").performClick();
        Screens.await(() -> StandIn.backend().store.secrets.get(sid).shares == 1);

        SecretActivity secret = Screens.openFromFeed(nav, "值得分享的秘密");
        Screens.menu(secret, secret.getString(R.string.action_copy));
        ClipboardManager clipboard = (ClipboardManager) secret.getSystemService(Context.CLIPBOARD_SERVICE);
        Screens.await(() -> clipboard.getText() != null && clipboard.getText().toString().contains(sid));
    }
}
