package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.MyCircleActivity_;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.DiscoverCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.PinnedCircleListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

import stubserver.Store;

/**
 * J37: my circles' "find more circles" opens the discover circles screen, a tab per kind (to join, to follow),
 * each listing the circles the stand-in recommends for it (circle/joinable/recommendation, circle/subscription/recommendation/v2).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverCirclesJobTest {

    @Test
    public void eachTabListsItsRecommendedCircles() {
        Store.User me = StandIn.signInApp(MainApplication.getInstance(), "13900037101");
        MyCircleActivity_ mine = Robolectric.buildActivity(MyCircleActivity_.class).setup().get();
        mine.findViewById(R.id.find_more_circle).performClick();
        DiscoverCircleActivity discover = Screens.next(DiscoverCircleActivity.class);
        assertTrue(Screens.texts(discover.getWindow().getDecorView()).contains("可关注"));

        // A tab counts only once its view exists and its first list has an adapter with at least
        // one row, so fragments still loading are skipped on that pass.
        Map<RecommendType, ListView> lists = new EnumMap<>(RecommendType.class);
        Screens.await(() -> {
            for (Fragment tab : discover.getSupportFragmentManager().getFragments()) {
                ListView list = tab.getView() == null ? null : Screens.firstList(tab.getView());
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                    lists.put((RecommendType) tab.getArguments().getSerializable("recommendType"), list);
                }
            }
            // Two kinds are expected; a second put for the same kind only overwrites its entry.
            return lists.size() == 2;
        });
        String toJoin = Screens.shown(lists.get(RecommendType.JOINABLE));
        String toFollow = Screens.shown(lists.get(RecommendType.SUBSCRIBABLE));
        assertTrue(toJoin.contains("摄影") && toFollow.contains("摄影") && toFollow.contains("北方大学"));
        assertFalse(toJoin.contains("北方大学"));

        // 加入 makes the user a member: the stand-in's profile keeps it among the joined circles, and a new
        // 我的圈子 lists it under 我加入的圈子 (section 0), not under 我关注的圈子
        Screens.row(lists.get(RecommendType.JOINABLE), "教育").findViewById(R.id.add).performClick();
        Screens.await(() -> {
            // The user's circle sets are read under the store's monitor, the same one the tests
            // take when they change store state.
            synchronized (StandIn.backend().store) {
                // An empty subscribed set shows that joining did not also count as a follow.
                return me.joinedCircles.contains("900105") && me.subscribedCircles.isEmpty();
            }
        });
        // A new instance loads the circles afresh instead of reusing the first screen's lists.
        MyCircleActivity_ again = Robolectric.buildActivity(MyCircleActivity_.class).setup().get();
        // The list has a header, so its adapter is a HeaderViewListAdapter wrapping the
        // PinnedCircleListAdapter.
        PinnedCircleListAdapter circles = (PinnedCircleListAdapter) ((HeaderViewListAdapter)
                Screens.firstList(again.getWindow().getDecorView()).getAdapter()).getWrappedAdapter();
        // The last row of section 0 is at count minus one; with three joined circles, index 2 must
        // be 教育.
        Screens.await(() -> circles.getSectionCount() == 2 && circles.getCountForSection(1) == 0
                && "教育".equals(circles.getCircleAt(0, circles.getCountForSection(0) - 1).getName()));
    }
}
