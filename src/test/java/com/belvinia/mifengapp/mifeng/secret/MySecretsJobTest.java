/*
 * Checks that my secrets lists only the user's own posts. Another user posts first, and the viewer
 * opens home and then posts through the backend. From Mine the test opens the user center, finds
 * the list inside its UserCircleFragment, waits for the own post and asserts the other user's post
 * is absent.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.circle.UserCircleFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J40: Mine → my secrets lists the user's own posts (author/secrets), not other users'. */
@RunWith(RobolectricTestRunner.class)
public class MySecretsJobTest {

    @Test
    public void mySecretsListsOwnPosts() {
        Store.User other = StandIn.signUp("13900040108");
        Screens.post(other, "content", "别人的秘密", "type", "ALL");
        NavigationActivity nav = Screens.home("13900040101");
        // The viewer's own post is made through the backend under the account looked up by phone.
        Screens.post(StandIn.backend().store.userByPhone("13900040101"), "content", "我自己的秘密", "type", "ALL");

        ((TabHost) nav.findViewById(android.R.id.tabhost)).setCurrentTab(TabViewHolder.MainTab.MINE.ordinal());
        Screens.await(() -> mine(nav) != null && mine(nav).getView() != null);
        mine(nav).getView().findViewById(R.id.tv_my_seceret).performClick();
        UserCenterActivity center = Screens.next(UserCenterActivity.class);
        center.onWindowFocusChanged(true);   // shown: the header's margins are laid out then
        ListView[] list = new ListView[1];
        // The fragment is searched on every pass because the list's fragment may not exist or have
        // a view yet; the array carries the found list out of the lambda.
        Screens.await(() -> {
            for (Fragment f : center.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserCircleFragment && f.getView() != null) list[0] = (ListView) f.getView().findViewById(R.id.list);
            }
            return list[0] != null && Screens.shown(list[0]).contains("我自己的秘密");
        });
        // Checked only after the own post has appeared, so the list has loaded by then.
        assertFalse(Screens.shown(list[0]).contains("别人的秘密"));
    }

    /**
     * Null while no fragment carries the MINE tag.
     */
    private static Fragment mine(NavigationActivity nav) {
        return nav.getSupportFragmentManager().findFragmentByTag(TabViewHolder.MainTab.MINE.name());
    }
}
