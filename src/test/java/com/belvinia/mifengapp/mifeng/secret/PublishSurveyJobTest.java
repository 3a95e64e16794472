/*
 * Drives the publish screen through survey mode from start to finish. A freshly signed-in user
 * opens it with 朋友圈 picked, switches the type, types a question and two options, and publishes.
 * The test then checks the newest secret in the backend store and waits for the question to appear
 * in the home feed's subscription tab.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J34: the publish screen switched to survey mode posts a two-option survey (secret/survey/create); it shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishSurveyJobTest {

    @Test
    public void publishedSurveyAppearsInTheFeed() {
        NavigationActivity nav = Screens.home("13900034201");
        PublishSecretActivity publish = Screens.publish(nav, "朋友圈");
        // The type button is tapped before any typing, so the option fields filled next are those
        // of the survey layout.
        publish.findViewById(R.id.operation_bar_type).performClick();
        StandIn.type(publish, R.id.secret_content, "周末吃火锅还是烧烤");
        StandIn.type(publish, R.id.et_survey1, "火锅");
        StandIn.type(publish, R.id.et_survey2, "烧烤");
        shadowOf(publish).clickMenuItem(R.id.action_publish_secret);
        // Publishing finishes the screen, and waiting for that first means the store read below
        // already holds the new post.
        Screens.await(() -> publish.isFinishing());

        // Index 0 is the newest secret, so this relies on nothing being posted after this user's
        // publish.
        Store.Secret posted = StandIn.backend().store.secretsNewestFirst().get(0);
        assertEquals("SECRET_SURVEY", posted.surveyKind);
        assertEquals("周末吃火锅还是烧烤", posted.content);
        assertEquals("火锅", posted.options.get(0).text);
        assertEquals("烧烤", posted.options.get(1).text);
        // The feed list is looked up inside the condition, so each poll reads tab 1's list as it
        // stands at that moment.
        Screens.await(() -> Screens.shown(Screens.homeList(nav.getFeedFragment(), 1)).contains("周末吃火锅还是烧烤"));
    }
}
