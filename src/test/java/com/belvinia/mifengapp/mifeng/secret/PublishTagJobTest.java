/*
 * Checks that a circle's hot tag reaches the published secret. Another user first posts into
 * circle 900101 with a label, so the circle has a tag to list. The app's user opens that circle
 * from the post's card, starts publishing from the circle screen, picks the tag on the tag screen
 * and hands the result back. After publishing, the newest stored secret must carry the text, the
 * circle id and exactly that one label.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.GenerateTagActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.Store;

/** J34: publishing inside a circle, the tag screen lists the circle's hot tags (hot/labels); the one picked goes with the secret. */
@RunWith(RobolectricTestRunner.class)
public class PublishTagJobTest {

    @Test
    public void pickedHotTagIsSentWithTheSecret() {
        Store.User other = StandIn.signUp("13900034308");
        // The labels field tags the other user's post, and it is the text the tag screen is
        // expected to list for this circle.
        Screens.post(other, "content", "周末去海边拍日落", "type", "CIRCLE", "circleId", "900101", "labels", "日落");
        NavigationActivity nav = Screens.home("13900034301");
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        // The feed loads asynchronously, so the row is awaited before it is looked up again and
        // tapped; row draws a fresh view on each call.
        Screens.await(() -> Screens.row(feed, "周末去海边拍日落") != null);
        Screens.row(feed, "周末去海边拍日落").findViewById(R.id.secret_dest_circle_info).performClick();
        CircleFeedsActivity circle = Screens.next(CircleFeedsActivity.class);
        // Calls the circle screen's menu handler directly with a publish item, as a tap on that
        // entry would.
        circle.onMenuItemClick(new MimiMenuItem("publish", R.drawable.ico_nav_fabu, ""));
        PublishSecretActivity publish = Screens.next(PublishSecretActivity.class);

        // the tag button's own listener (the first commit keeps the button hidden; nothing else opens the tag screen)
        publish.findViewById(R.id.operation_bar_tag).performClick();
        GenerateTagActivity tags = Screens.next(GenerateTagActivity.class);
        // Tags arrive after the tag screen starts, so the test waits for a view whose text is
        // exactly the tag.
        Screens.await(() -> Screens.withText(tags.findViewById(R.id.container), "日落") != null);
        Screens.withText(tags.findViewById(R.id.container), "日落").performClick();
        // The tag screen's result goes back into the publish screen, which must then list the tag
        // under tags_list before anything is typed.
        Screens.answer(publish, tags);
        assertNotNull(Screens.withText(publish.findViewById(R.id.tags_list), "日落"));

        StandIn.type(publish, R.id.secret_content, "今天的晚霞也很好看");
        shadowOf(publish).clickMenuItem(R.id.action_publish_secret);
        Screens.await(() -> publish.isFinishing());
        Store.Secret posted = StandIn.backend().store.secretsNewestFirst().get(0);
        assertEquals("今天的晚霞也很好看", posted.content);
        // The circle id comes from the circle screen the publish was started from, since no picker
        // is used here.
        assertEquals("900101", posted.circleId);
        assertEquals(Collections.singletonList("日落"), posted.labels);
    }
}
