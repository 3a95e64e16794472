/*
 * Checks the circle feed screen against the backend used by the StandIn helpers. The first test
 * posts one circle secret and one general secret, opens the circle feed from the home card's
 * circle line, and checks the list filtering, the header overlay and a like. The second test sends
 * a new intent to a running circle screen and checks that its list switches to the other circle's
 * secrets.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** J37: a card's circle line opens that circle's feed, which lists the circle's secrets only, under the circle's header; a like there keeps the card. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedJobTest {

    @Test
    public void circleLineOpensTheCircleFeed() {
        Store.User other = StandIn.signUp("13900037008");
        // A general (type ALL) post, which the circle feed must leave out.
        Screens.post(other, "content", "圈子外的秘密", "type", "ALL");
        // sid is kept so that the like can later be checked in the backend store.
        String sid = Screens.post(other, "content", "北方大学里的秘密", "type", "CIRCLE", "circleId", "900001");
        NavigationActivity nav = Screens.home("13900037001");
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.row(feed, "北方大学里的秘密") != null);
        Screens.row(feed, "北方大学里的秘密").findViewById(R.id.secret_dest_circle_info).performClick();

        CircleFeedsActivity circle = Screens.next(CircleFeedsActivity.class);
        ListView circleFeed = Screens.firstList(circle.getWindow().getDecorView());
        Screens.await(() -> Screens.shown(circleFeed).contains("北方大学里的秘密"));
        assertFalse(Screens.shown(circleFeed).contains("圈子外的秘密"));
        View header = circle.findViewById(R.id.circle_info_layout);   // lies over the list, whose top spacer it covers
        // The list must be taller than the header, scrolled to the top, and its first row at least
        // as tall as the header; otherwise the header would hide the first card.
        Screens.await(() -> circleFeed.getHeight() > header.getHeight() && circleFeed.getFirstVisiblePosition() == 0
                && circleFeed.getChildAt(0).getHeight() >= header.getHeight());

        // a like (a touch on the like half of its button) keeps the card in the circle's feed
        View up = Screens.attached(circleFeed, "北方大学里的秘密").findViewById(R.id.up_bb);
        // The touch lands at (1, 1) in the button's own coordinates, its left edge, which the
        // comment above takes as the like half.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The UP event must be consumed, showing that the button handled the touch as a press.
        assertTrue(up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
        // Waits until the backend records exactly one like on that secret, before checking that
        // the card is still listed.
        Screens.await(() -> StandIn.backend().store.secrets.get(sid).likes.size() == 1);
        assertTrue(Screens.shown(circleFeed).contains("北方大学里的秘密"));
    }

    /** The circle feed, started again while it runs, shows the newly asked circle. */
    @Test
    public void aSecondStartShowsTheNewCircle() {
        Store.User other = StandIn.signUp("13900037018");
        Screens.post(other, "content", "摄影圈的新鲜事", "type", "CIRCLE", "circleId", "900101");
        Screens.post(other, "content", "美食圈的新鲜事", "type", "CIRCLE", "circleId", "900102");
        Screens.home("13900037011");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CircleFeedsActivity> screen = Robolectric.buildActivity(CircleFeedsActivity.class,
                CircleFeedsActivity.createIntent(app, FeedType.CIRCLE, new Circle("900101", "摄影"))).setup();
        Screens.await(() -> Screens.shown(Screens.firstList(screen.get().getWindow().getDecorView())).contains("摄影圈的新鲜事"));

        // newIntent redelivers to the same running activity instance, rather than starting a new
        // one.
        screen.newIntent(CircleFeedsActivity.createIntent(app, FeedType.CIRCLE, new Circle("900102", "美食")));
        View window = screen.get().getWindow().getDecorView();
        Screens.await(() -> Screens.firstList(window) != null && Screens.shown(Screens.firstList(window)).contains("美食圈的新鲜事"));
        assertFalse(Screens.shown(Screens.firstList(window)).contains("摄影圈的新鲜事"));
        // Takes the screen through the rest of its lifecycle so that it does not outlive the test.
        screen.pause().stop().destroy();
    }
}
