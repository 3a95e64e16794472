package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishCircleSelectActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** J34: publish a secret from the home screen's button, into a circle picked first; it shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishSecretJobTest {

    @Test
    public void publishedSecretAppearsInTheFeed() {
        NavigationActivity nav = Screens.home("13900034001");
        // the circle picker opens at once; the user picks the friend circle
        PublishSecretActivity publish = Screens.publish(nav, "朋友圈");

        ((EditText) publish.findViewById(R.id.secret_content)).setText("我发布的第一个秘密");
        shadowOf(publish).clickMenuItem(R.id.action_publish_secret);
        Screens.await(() -> publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        Store.Secret posted = StandIn.backend().store.secretsNewestFirst().get(0);
        assertEquals("我发布的第一个秘密", posted.content);
        assertNull(posted.circleId);   // 朋友圈 is no circle: no circleId goes out

        XListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.shown(feed).contains("我发布的第一个秘密"));

        // the picker again: left for a moment (公司/学校 opens the organisation setup) and back, its tabs stay as they were
        ActivityController<PublishCircleSelectActivity> picker = Robolectric.buildActivity(PublishCircleSelectActivity.class).setup();
        RecyclerView tabs = (RecyclerView) picker.get().findViewById(R.id.left_circle_lv);
        int shown = tabs.getAdapter().getItemCount();
        picker.pause().resume();
        assertEquals(shown, tabs.getAdapter().getItemCount());
    }
}
