package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/** J34: publish a secret from the home screen's button, into a circle picked first; it shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishSecretJobTest {

    @Test
    public void publishedSecretAppearsInTheFeed() {
        NavigationActivity nav = Screens.home("13900034001");
        nav.getFeedFragment().getView().findViewById(R.id.new_secret).performClick();
        PublishSecretActivity publish = Screens.next(PublishSecretActivity.class);

        // the circle picker opens at once; the user picks the friend circle
        PublishCircleSelectActivity picker = Screens.next(PublishCircleSelectActivity.class);
        RecyclerView circles = (RecyclerView) picker.findViewById(R.id.right_content_lv);
        Screens.await(() -> circles.getChildCount() > 0);
        for (int i = 0; i < circles.getChildCount(); i++) {
            if (Screens.texts(circles.getChildAt(i)).contains("朋友圈")) circles.getChildAt(i).performClick();
        }
        ShadowActivity picked = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(picker.getIntent(), picked.getResultCode(), picked.getResultIntent());

        ((EditText) publish.findViewById(R.id.secret_content)).setText("我发布的第一个秘密");
        shadowOf(publish).clickMenuItem(R.id.action_publish_secret);
        Screens.await(() -> publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        Store.Secret posted = StandIn.backend().store.secretsNewestFirst().get(0);
        assertEquals("我发布的第一个秘密", posted.content);

        XListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.shown(feed).contains("我发布的第一个秘密"));
    }
}
