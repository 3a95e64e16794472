/*
 * Checks following and unfollowing an author. The author gets a profile name and posts, and a
 * second user follows them from the card in the home feed, which must add the author's id to the
 * store's follow set. The user then opens Mine and my follows, and finds the author by name.
 * Opening the row must lead to the author's page. Tapping the row's 已关注 unfollows, and both the
 * store and the list must drop the author.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.MyFollowsActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J40: following a secret's author from its card; the author then shows in Mine → my follows. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowsJobTest {

    @Test
    public void followedAuthorShowsInMyFollows() {
        Store.User author = StandIn.signUp("13900040008");
        // The name is written under the store's monitor so the write does not interleave with
        // other code that locks the store.
        synchronized (StandIn.backend().store) {
            author.name = "被关注的作者";   // the author's profile name
        }
        Screens.post(author, "content", "值得关注的秘密", "type", "ALL");
        NavigationActivity nav = Screens.home("13900040001");
        Store.User me = StandIn.backend().store.userByPhone("13900040001");
        // The card is looked for in tab 1 of the feed fragment.
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.row(feed, "值得关注的秘密") != null);
        Screens.row(feed, "值得关注的秘密").findViewById(R.id.follow).performClick();
        // Waits on the backend's follow record, not on how the button looks.
        Screens.await(() -> me.follows.contains(author.id));

        ((TabHost) nav.findViewById(android.R.id.tabhost)).setCurrentTab(TabViewHolder.MainTab.MINE.ordinal());
        Screens.await(() -> mine(nav) != null && mine(nav).getView() != null);
        mine(nav).getView().findViewById(R.id.tv_my_attention).performClick();
        MyFollowsActivity follows = Screens.next(MyFollowsActivity.class);
        ListView list = (ListView) follows.findViewById(R.id.list);
        Screens.await(() -> Screens.shown(list).contains("被关注的作者"));

        Screens.row(list, "被关注的作者").performClick();   // the author's page opens
        // The opened page must carry the author's id as its uid extra.
        assertEquals(author.id, Screens.next(UserCenterActivity.class).getIntent().getStringExtra("uid"));
        Screens.withText(Screens.row(list, "被关注的作者"), "已关注").performClick();   // unfollows; the row goes
        Screens.await(() -> !me.follows.contains(author.id) && !Screens.shown(list).contains("被关注的作者"));
    }

    /**
     * Finds the Mine fragment by the tag named after the MINE tab; it is null while no fragment
     * has that tag, which the waits allow for.
     */
    private static Fragment mine(NavigationActivity nav) {
        return nav.getSupportFragmentManager().findFragmentByTag(TabViewHolder.MainTab.MINE.name());
    }
}
