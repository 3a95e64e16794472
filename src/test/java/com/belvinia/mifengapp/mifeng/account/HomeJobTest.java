/*
 * Signs a user in, marks the first-run guide as done, and starts WelcomeActivity, expecting it to
 * hand over to NavigationActivity. On home, each MainTab is clicked in enum order, and the test
 * waits for the fragment tagged with the tab's name to have the tab's class. The Mine page's
 * entries are found by their ListItem tags, and each click is matched against the next recorded
 * activity start. Finally it switches away to the chat tab and back to the feed tab, and checks
 * the feed's current page is visible again.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ListItem;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.WelcomeActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.FeedbackActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PushNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.DailyReportActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.UserGuidActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder.MainTab;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 signed in, J10: the launcher opens home for a stored user; its tabs show their pages; the Mine page's entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void signedInLaunchOpensHomeWhoseTabsAndMineEntriesWork() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700010001");
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);   // past the first-run guide
        // This drops starts recorded during sign-in, so the next start found is one that
        // WelcomeActivity makes.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Two seconds of idling lets the welcome screen's delayed work start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavigationActivity home = StandIn.started(NavigationActivity.class).get();

        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        // Idling lets the tab host attach the first tab's fragment before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fragments are tagged with MainTab.name(), and tab views are reached by ordinal. The
        // enum's order therefore has to match the order of the tab bar.
        View feed = home.getSupportFragmentManager().findFragmentByTag(MainTab.FEED.name()).getView();
        for (int id : new int[]{R.id.search_secret, R.id.new_secret, R.id.img_publish_secret}) {
            assertTrue(feed.findViewById(id).getHeight() > 0);   // the feed's header entries a person taps
        }
        assertEquals(tabs.getTabWidget().getTop(), home.findViewById(R.id.realtabcontent).getBottom());   // content above the bar
        for (MainTab tab : MainTab.values()) {
            View tabView = tabs.getTabWidget().getChildTabViewAt(tab.ordinal());
            assertTrue(tabView.getHeight() > 0);
            tabView.performClick();                // a tap on the tab bar
            // The wait ends when the fragment under the tab's name is an instance of that tab's
            // fragment class, not merely present.
            StandIn.idleUntil(() -> tab.getFragmentClass().isInstance(
                    home.getSupportFragmentManager().findFragmentByTag(tab.name())), 10000);
        }
        View mine = home.getSupportFragmentManager().findFragmentByTag(MainTab.MINE.name()).getView();
        Object[][] entries = {{ListItem.SETTING, SettingsActivity.class}, {ListItem.FEEDBACK, FeedbackActivity.class},
                {ListItem.NOTIFICATION_SETTING, PushNotificationActivity.class}, {ListItem.ADD_FRIEND, InviteActivity.class},
                {ListItem.MY_DAILY_REPORT, DailyReportActivity.class}, {ListItem.USE_DESCRIPTION, UserGuidActivity.class}};
        // Clearing first pairs each click with exactly one recorded start. A click that starts
        // nothing leaves getNextStartedActivity null, and the assertion then throws.
        shadowOf(app).clearNextStartedActivities();
        for (Object[] entry : entries) {
            // findViewWithTag matches by equals, so each entry view must carry its ListItem value
            // as its tag.
            mine.findViewWithTag(entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        mine.findViewById(R.id.layout_myinfo).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        for (MainTab tab : new MainTab[]{MainTab.CHAT, MainTab.FEED}) {   // away to 聊天 and back to 首页
            tabs.getTabWidget().getChildTabViewAt(tab.ordinal()).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The feed's current page is read through its pager adapter and must be shown with a
        // non-zero height after the tab switch back.
        ViewPager pages = (ViewPager) home.getFeedFragment().getView().findViewById(R.id.viewPager);
        View page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        assertTrue(page.isShown() && page.getHeight() > 0);   // the feed's page is on screen again
    }
}
