package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.belvinia.mifengapp.mifeng.R;

import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.CardViewBottomButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

/** J29: the home screen's feed tabs (moving, subscription, hot, same city) show what other users posted; refresh and load more bring the rest. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {

    @Test
    public void everyHomeTabListsWhatWasPosted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.User other = StandIn.signUp("13900029001");
        for (int i = 1; i <= 21; i++) Screens.post(other, "content", "第" + i + "条首页秘密", "type", "ALL");
        Screens.post(other, "content", "圈子里的首页秘密", "type", "CIRCLE", "circleId", "900001");   // the circle tip's card
        NavigationActivity nav = Screens.home("13900029002");
        HomeFeedFragment home = nav.getFeedFragment();

        // subscription (the default tab): a page of 20, newest first; load more brings the 21st
        XListView subscribed = Screens.homeList(home, 1);
        Screens.await(() -> Screens.shown(subscribed).contains("第21条首页秘密"));
        assertFalse(Screens.shown(subscribed).contains("第1条首页秘密"));
        int count = subscribed.getAdapter().getCount();
        subscribed.getAdapter().getView(count - 1, null, subscribed).performClick();   // the load-more footer
        Screens.await(() -> Screens.shown(subscribed).contains("第1条首页秘密"));

        // the feed stops scrolling: the circle tip shows on the circle card; the comment button reads one 评论
        subscribed.onScrollStateChanged(subscribed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View card = Screens.attached(subscribed, "第20条首页秘密");
        assertEquals("评论 ", Screens.texts(card.findViewById(R.id.message_bb)));

        // a dislike on a card below the 好友少于3人 strip (a touch released on the dislike half of its button), taken back
        assertTrue(Screens.shown(subscribed).contains("好友少于3人"));
        View up = Screens.attached(subscribed, "第1条首页秘密").findViewById(R.id.up_bb);
        for (int touch = 0; touch < 2; touch++) {
            assertTrue(up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, up.getWidth() - 1, 1, 0)));
        }

        // a secret posted later shows after a refresh
        Screens.post(other, "content", "刷新后的秘密", "type", "ALL");
        subscribed.startRefresh();
        Screens.await(() -> Screens.shown(subscribed).contains("刷新后的秘密"));

        for (int tab : new int[]{0, 2, 3}) {   // the bibi tab: BibiJobTest
            home.setCurrentTab(tab);
            if (tab == 3) {   // same city asks first why it wants the location; the user allows it
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                if (ask != null && ask.isShowing()) ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            if (tab == 2) {   // hot loaded its first page beside the subscription tab at start: the user pulls it down
                Screens.await(() -> Screens.homeList(home, 2) != null);
                Screens.homeList(home, 2).startRefresh();
            }
            Screens.await(() -> Screens.homeList(home, tab) != null && Screens.shown(Screens.homeList(home, tab)).contains("刷新后的秘密"));
        }

        // moving: load more brings the older ones as well
        XListView moving = Screens.homeList(home, 0);
        moving.getAdapter().getView(moving.getAdapter().getCount() - 1, null, moving).performClick();   // the load-more footer
        Screens.await(() -> Screens.shown(moving).contains("第1条首页秘密"));

        // hot: load more brings the older ones not shown yet, a refresh only the new one; no card shows twice
        XListView hot = Screens.homeList(home, 2);
        hot.getAdapter().getView(hot.getAdapter().getCount() - 1, null, hot).performClick();   // the load-more footer
        Screens.await(() -> Screens.shown(hot).contains("第1条首页秘密"));
        Screens.post(other, "content", "热门里的新秘密", "type", "ALL");
        hot.startRefresh();
        Screens.await(() -> Screens.shown(hot).contains("热门里的新秘密"));
        String shown = Screens.shown(hot);
        assertEquals(shown.indexOf("第21条首页秘密"), shown.lastIndexOf("第21条首页秘密"));

        // the circle tip shows on the circle card's content, above the 首页/聊天/我的 bar; a like binds the cards again
        // (the tip hides), the next scroll stop shows it again, and a tap takes only the tip away
        home.setCurrentTab(1);
        View circleCard = Screens.attached(subscribed, "圈子里的首页秘密");
        Callable<Boolean> tipShown = () -> Screens.withText(circleCard, "点这里进入圈子") != null
                && Screens.withText(circleCard, "点这里进入圈子").isShown();
        Callable<Boolean> scrollStopShowsTip = () -> {
            subscribed.onScrollStateChanged(subscribed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return tipShown.call();
        };
        Screens.await(scrollStopShowsTip);
        View circleUp = circleCard.findViewById(R.id.up_bb);   // a like (a touch on the like half of its button), taken back
        for (int touch = 0; touch < 2; touch++) {
            circleUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertTrue(circleUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
            int likeColour = circleUp.getContext().getColor(R.color.carud_view_dianzan_color);   // a like shows its count in this colour
            boolean liked = touch == 0;
            Screens.await(() -> (((CardViewBottomButton) circleUp).countView.getCurrentTextColor() == likeColour) == liked);
        }
        assertFalse(tipShown.call());
        Screens.await(scrollStopShowsTip);
        shadowOf(Looper.getMainLooper()).idle();
        View tip = Screens.withText(circleCard, "点这里进入圈子"), content = circleCard.findViewById(R.id.container);
        int[] tipAt = new int[2], contentAt = new int[2], barAt = new int[2];
        tip.getLocationOnScreen(tipAt);
        content.getLocationOnScreen(contentAt);
        nav.findViewById(android.R.id.tabs).getLocationOnScreen(barAt);
        assertTrue(tip.getHeight() > 0 && tipAt[1] >= contentAt[1]
                && tipAt[1] + tip.getHeight() <= Math.min(contentAt[1] + content.getHeight(), barAt[1]));
        ((View) tip.getParent()).performClick();
        Screens.await(() -> !tipShown.call());
        assertTrue(content.isShown());
    }
}
