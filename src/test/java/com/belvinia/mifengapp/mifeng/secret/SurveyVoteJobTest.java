/*
 * Walks a first-time vote on a survey secret. Another user creates a two-option survey, and the
 * signed-in user drags the card's seek bar to its right end. The app must then start
 * VoteSetBirthdayActivity instead of only recording the vote. On that screen the male row is
 * chosen, the birthday picker is confirmed with the date it shows, and the completion button is
 * pressed. The backend user must then hold gender MALE and a birthday that converts back to the
 * expected date, after which VoteSuccessActivity starts.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.VoteSetBirthdayActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.VoteSuccessActivity;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** J35: voting on a secret survey in the feed first asks for gender and birthday (status 127), which are then saved. */
@RunWith(RobolectricTestRunner.class)
public class SurveyVoteJobTest {

    @Test
    public void firstVoteAsksForGenderAndBirthday() {
        Store.User other = StandIn.signUp("13900035008");
        StandIn.call("POST", "secret/survey/create",
                StandIn.form("content", "猫还是狗", "type", "ALL", "fText", "猫", "sText", "狗"), StandIn.cookie(other));
        NavigationActivity nav = Screens.home("13900035001");
        ListView feed = Screens.homeList(nav.getFeedFragment(), 1);
        Screens.await(() -> Screens.row(feed, "猫还是狗") != null);
        View bar = Screens.attached(feed, "猫还是狗").findViewById(R.id.seekBar);
        // All three events share one down time t and have event times 50 ms apart, so they form a
        // single gesture from the bar's centre to its right end.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // x is width − 1 rather than width so the point stays inside the bar's bounds; a 300-pixel
        // bar, for example, gets its move and up at x = 299.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        // The next screen is not started synchronously by the gesture, so the test polls until a
        // started activity is queued before taking it.
        Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        VoteSetBirthdayActivity step = Screens.next(VoteSetBirthdayActivity.class);
        for (int row : new int[]{R.id.vote_rl_nan, R.id.vote_rl_nv, R.id.vote_rl_xuanze_birthday}) {
            assertTrue(step.findViewById(row).getHeight() > 0);   // rows a person can tap
        }
        step.findViewById(R.id.vote_rl_nan).performClick();
        step.findViewById(R.id.vote_rl_xuanze_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Pressing OK without changing the picker keeps the date it shows at first, which is the
        // date the final assertion expects.
        Screens.withText(picker.getWindow().getDecorView(), step.getString(android.R.string.ok)).performClick();
        step.findViewById(R.id.vote_complete).performClick();
        Store.User me = StandIn.backend().store.userByPhone("13900035001");
        Screens.await(() -> "MALE".equals(me.gender) && me.birthday != null);   // kept as the app reads it back
        // The stored birthday has its last two characters dropped before it is parsed as a
        // timestamp; a value of length 14, for example, is parsed from its first 12 characters.
        assertEquals("1995-01-01", DateUtils.timestampToDateString(Long.valueOf(me.birthday.substring(0, me.birthday.length() - 2))));
        Screens.next(VoteSuccessActivity.class);
    }
}
