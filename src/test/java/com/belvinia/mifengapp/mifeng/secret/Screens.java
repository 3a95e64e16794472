package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.WelcomeActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishCircleSelectActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** Support for the secrets jobs: the signed-in home screen, the next screen the app starts, what a list shows. */
public final class Screens {
    private Screens() {
    }

    /**
     * Signs the app in as a new user (the app's statics outlive a test, so the last test's user signs out first),
     * lets the first-run guide count as done, and starts the app again (its launcher) to the home screen.
     */
    public static NavigationActivity home(String phone) {
        AppFacade.instance().getUserService().logoutAndClean();
        StandIn.signInApp(RuntimeEnvironment.getApplication(), phone);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return next(NavigationActivity.class);
    }

    /** Sets up the screen of that class the app asked to start. */
    static <T extends Activity> T next(Class<T> cls) {
        return StandIn.started(cls).get();
    }

    /** Taps the home screen's "new secret" button and picks this circle in the circle picker that opens at once. */
    static PublishSecretActivity publish(NavigationActivity nav, String circle) {
        nav.getFeedFragment().getView().findViewById(R.id.new_secret).performClick();
        PublishSecretActivity publish = next(PublishSecretActivity.class);
        PublishCircleSelectActivity picker = next(PublishCircleSelectActivity.class);
        RecyclerView circles = (RecyclerView) picker.findViewById(R.id.right_content_lv);
        await(() -> circles.getChildCount() > 0);
        for (int i = 0; i < circles.getChildCount(); i++) {
            if (texts(circles.getChildAt(i)).contains(circle)) circles.getChildAt(i).performClick();
        }
        answer(publish, picker);
        return publish;
    }

    /** Hands the result the finished screen set back to the screen that asked for it. */
    static void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Another user's secret, posted from their own app. */
    static String post(Store.User author, String... form) {
        JsonNode answer = StandIn.call("POST", "secret/create", StandIn.form(form), StandIn.cookie(author));
        return answer.path("data").path("secret").path("id").asText();
    }

    static ListView firstList(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of every row the list draws, each row as its adapter makes it. */
    public static String shown(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The row the list draws for the item whose text holds this text (drawn afresh), or null. */
    public static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) return v;
        }
        return null;
    }

    /** Scrolls the list to the row holding this text and returns that row as laid out on screen. */
    static View attached(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                break;
            }
        }
        View[] found = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The list of a home feed tab (0 moving, 1 subscription, 2 hot, 3 same city, 4 bibi), once its page has a view. */
    static XListView homeList(HomeFeedFragment home, int tab) {
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView() == null ? null : (XListView) firstList(page.getView());
    }

    /** Taps the card of the secret with this text in the home subscription tab; returns the secret screen it opens. */
    static SecretActivity openFromFeed(NavigationActivity nav, String content) {
        ListView feed = homeList(nav.getFeedFragment(), 1);
        await(() -> row(feed, content) != null);
        row(feed, content).findViewById(R.id.secret_content).performClick();
        SecretActivity secret = next(SecretActivity.class);
        await(() -> texts(secret.findViewById(R.id.list_view)).contains(content));
        return secret;
    }

    /** Opens the secret screen's "more" menu and taps the entry with this label. */
    public static void menu(SecretActivity secret, String label) {
        ((View) withText(secret.findViewById(R.id.action_bar_actions), "分享").getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = withText(popup.getContentView(), label);
        assertNotNull("no menu entry " + label, item);
        item.performClick();
    }

    /** Taps the comment with this text on the secret screen and, in the menu it opens, the entry with this label. */
    static void commentMenu(SecretActivity secret, String text, String label) {
        attached((ListView) secret.findViewById(R.id.list_view), text).findViewById(R.id.comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = withText(popup.getContentView(), label);
        assertNotNull("no comment menu entry " + label, item);
        item.performClick();
    }

    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on (the screens post delayed work), until the condition holds. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                synchronized (StandIn.backend().store) {   // the store as the stand-in leaves it; the looper runs outside
                    if (Boolean.TRUE.equals(condition.call())) return;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
