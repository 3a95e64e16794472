/*
 * Follows three links out of a circle secret. Two secrets are posted to the same circle, and only
 * the first has a #topic# in its text and a label. The second post is the secret that both lists
 * must leave out. Clicking a clickable span in the first post's content must open
 * SubjectSecretListActivity listing that post but not the other, and clicking the label on its
 * detail screen must open TagSecretListActivity with the same split. Finally the card's circle
 * info opens CircleFeedsActivity, whose more action opens GuidanceListActivity showing a topic
 * seeded for that circle.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.TagSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.GuidanceListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J36: a card's #topic# opens the topic list, a secret's tag its tag list (each lists only the secrets posted with it); a circle's "more topics" its guidance list. */
@RunWith(RobolectricTestRunner.class)
public class TopicAndTagListsJobTest {

    @Test
    public void topicAndTagOpenTheirLists() {
        Store.User other = StandIn.signUp("13900036008");
        Screens.post(other, "content", "#周末去哪# 爬山吧", "type", "CIRCLE", "circleId", "900001", "labels", "户外");
        Screens.post(other, "content", "没有话题的秘密", "type", "CIRCLE", "circleId", "900001");
        NavigationActivity nav = Screens.home("13900036001");
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.row(feed, "爬山吧") != null);

        TextView content = (TextView) Screens.row(feed, "爬山吧").findViewById(R.id.secret_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        SubjectSecretListActivity topic = Screens.next(SubjectSecretListActivity.class);
        ListView topicList = Screens.firstList(topic.getWindow().getDecorView());
        // The wanted row is awaited before the absence is asserted, because checking for absence
        // first would also pass on a list that had not loaded yet.
        Screens.await(() -> Screens.shown(topicList).contains("爬山吧"));
        assertFalse(Screens.shown(topicList).contains("没有话题的秘密"));

        SecretActivity secret = Screens.openFromFeed(nav, "爬山吧");
        ListView detail = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> Screens.row(detail, "户外") != null);
        // Screens.row finds the detail row that holds the label, and withText narrows the search
        // to the view showing it, which is the view that takes the click.
        Screens.withText(Screens.row(detail, "户外"), "户外").performClick();
        TagSecretListActivity tag = Screens.next(TagSecretListActivity.class);
        ListView tagList = (ListView) tag.findViewById(R.id.list_view);
        Screens.await(() -> Screens.shown(tagList).contains("爬山吧"));
        // As with the topic list, absence is only checked after the expected post has appeared.
        assertFalse(Screens.shown(tagList).contains("没有话题的秘密"));

        Screens.row(feed, "爬山吧").findViewById(R.id.secret_dest_circle_info).performClick();
        CircleFeedsActivity circle = Screens.next(CircleFeedsActivity.class);
        // action_more may not exist right after the activity starts, so the test waits until
        // findViewById returns it before clicking.
        Screens.await(() -> circle.findViewById(R.id.action_more) != null);
        circle.findViewById(R.id.action_more).performClick();
        GuidanceListActivity guidances = Screens.next(GuidanceListActivity.class);
        ListView guidanceList = (ListView) guidances.findViewById(R.id.list);
        Screens.await(() -> Screens.shown(guidanceList).contains("假期计划"));   // seeded for the circle (seed.json)
    }
}
