package com.belvinia.mifengapp.mifeng.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.share.WeixinShareHelper;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.UserGuidActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WeixinPromotionWebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J18: a web page opened by its path on the app's host (the protocol, from settings), and the user guide's two pages;
 * the red-envelope page's 微信好友 link shares to a WeChat friend chat.
 */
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

    @Test
    public void redEnvelopeSharedToAWeixinFriendGoesToAFriendChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700018002");
        List<Integer> scenes = new CopyOnWriteArrayList<>();
        Field api = WeixinShareHelper.class.getDeclaredField("weixinApi");   // WeChat, installed, in place of its SDK
        api.setAccessible(true);
        api.set(WeixinShareHelper.getHelper(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) scenes.add(((SendMessageToWX.Req) args[0]).scene);
            return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) Integer.MAX_VALUE : null;
        }));
        WeixinPromotionWebViewActivity page = Robolectric.buildActivity(WeixinPromotionWebViewActivity.class,
                new Intent(app, WeixinPromotionWebViewActivity.class).putExtra("url", "http://example.com/red-envelope")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mifeng://share?shareType=WEIXIN_FRIEND&shareContent="
                + Uri.encode("拆红包") + "&url=" + Uri.encode("http://example.com/red-envelope?id=1"));   // the page's 微信好友 link
        StandIn.idleUntil(() -> !scenes.isEmpty(), 10000);
        assertEquals(Arrays.asList(SendMessageToWX.Req.WXSceneSession), scenes);
    }
}
