package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Support for the secrets jobs: the signed-in home screen, the next screen the app starts, what a list shows. */
final class Screens {
    private Screens() {
    }

    /** Signs the app in as a new user who has finished the first-run guide, and opens the screen login leads to. */
    static NavigationActivity home(String phone) {
        StandIn.signInApp(RuntimeEnvironment.getApplication(), phone);
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);
        return next(NavigationActivity.class);
    }

    /** Builds the activity the app started last (asserting its class). */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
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
    static String shown(ListView list) {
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
    static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) return v;
        }
        return null;
    }

    /** The first view with this id in the rows the list draws. */
    static View rowView(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        throw new AssertionError("no row shows view " + id);
    }

    /** The row on screen (laid out in the list) holding this text. */
    static View attached(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("not on screen: " + text);
    }

    /** The list of a home feed tab (0 moving, 1 subscription, 2 hot, 3 same city, 4 bibi), once its page has a view. */
    static XListView homeList(HomeFeedFragment home, int tab) {
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView() == null ? null : (XListView) firstList(page.getView());
    }
}
