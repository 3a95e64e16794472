/*
 * Sends one piece of feedback through FeedbackActivity as a signed-in user. The test waits until
 * four kinds loaded from the server are shown, picks the second, types the text, and sends from
 * the menu. It then dismisses the thanks dialog and waits for the screen to finish. The text must
 * then appear in the backend store's reports.
 */
package com.belvinia.mifengapp.mifeng.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: feedback: a kind from the server's list (feedback/feedtype), the text, sent (feedback/v2), thanked. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void sendsFeedbackOfAChosenKind() {
        StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700015001");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup kinds = (ViewGroup) feedback.findViewById(R.id.linerLinWrapLayout);
        // Four children means the kind list has arrived; clicking before then would reach for a
        // child that does not exist yet.
        StandIn.idleUntil(() -> kinds.getChildCount() == 4, 10000);
        ((ViewGroup) kinds.getChildAt(1)).getChildAt(0).performClick();
        StandIn.type(feedback, R.id.edit_box, "希望加上夜间模式");
        shadowOf(feedback).clickMenuItem(R.id.action_send_feedback);

        StandIn.dialogButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // thanks → the screen closes
        StandIn.idleUntil(feedback::isFinishing, 10000);
        // Reports are read under the store's lock, as they are written by request handling outside
        // the test's own steps.
        synchronized (StandIn.backend().store) {
            assertTrue(StandIn.backend().store.reports.toString().contains("希望加上夜间模式"));
        }
    }
}
