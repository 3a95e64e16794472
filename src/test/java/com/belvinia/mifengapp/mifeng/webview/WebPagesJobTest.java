package com.belvinia.mifengapp.mifeng.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.UserGuidActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: a web page opened by its path on the app's host (the protocol, from settings), and the user guide's two pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    static String loaded(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The addresses the web views under this view loaded. */
    static String loadedIn(View root) {
        if (root instanceof WebView) return loaded((WebView) root) + " ";
        StringBuilder out = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.append(loadedIn(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void opensPagesByPathAndTheUserGuide() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700018001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.protocol_privacy_setting).performClick();
        WebViewActivity protocol = StandIn.started(WebViewActivity.class).get();
        String url = loaded((WebView) protocol.findViewById(R.id.web_view));
        assertTrue(url, url.matches("https?://[^/]+/.*protocol"));

        UserGuidActivity.start(settings);
        UserGuidActivity guide = StandIn.started(UserGuidActivity.class).get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);   // both pages are kept beside each other
        StandIn.idleUntil(() -> loadedIn(pages).contains("/mifeng/instructions")
                && loadedIn(pages).contains("/mifeng/community-convention"), 10000);
    }
}
