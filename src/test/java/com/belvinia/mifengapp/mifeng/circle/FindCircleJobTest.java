package com.belvinia.mifengapp.mifeng.circle;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.FindCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.FindCircleActivity2;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.FindCircleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * J24: a new user is sent from home to the follow-circles guide, picks the schools group, follows one
 * recommended circle (circle/subscription/recommendation, circle/subscribe, circle/unsubscribe), then one under 情感
 * after looking at 同行, finishes the guide (user/finishNovice) and reaches home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the hexagons hit-test taps against their outline
public class FindCircleJobTest {

    @Test
    public void newUserFollowsACircleAndReachesHome() {
        MainApplication app = MainApplication.getInstance();
        final Store.User me = StandIn.signInApp(app, "13800024001");
        StandIn.started(NavigationActivity.class);   // a new user is sent on to the guide
        FindCircleActivity find = StandIn.started(FindCircleActivity.class).get();
        tap(find.findViewById(R.id.hexa_alumnus));
        FindCircleActivity2 follow = StandIn.started(FindCircleActivity2.class).get();
        final RecyclerView list = (RecyclerView) follow.findViewById(R.id.recycle);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 // the seeded schools
                && list.getChildCount() > 0, 10000);

        for (final int following : new int[]{1, 0, 1}) {   // follow, unfollow, follow again
            tap(list.getChildAt(0).findViewById(R.id.item_circle));
            final int[] settled = new int[1];
            StandIn.idleUntil(() -> {
                synchronized (StandIn.backend().store) {
                    return me.subscribedCircles.size() == following && ++settled[0] > 10;   // and the answer reached the app
                }
            }, 10000);
        }

        // the headings 同行 and 情感 list their seeded circles too, and a 情感 one is followed
        final ViewGroup headings = (ViewGroup) follow.findViewById(R.id.ll_circle_top);
        final TextView hotNum = (TextView) follow.findViewById(R.id.tv_find_hot_num);
        for (final String shown : new String[]{"2个热门行业", "2个热门情感"}) {
            tap(headings.getChildAt(shown.contains("行业") ? 0 : 3));
            StandIn.idleUntil(() -> shown.equals(hotNum.getText().toString()) && list.getChildCount() == 2, 10000);
        }
        tap(list.getChildAt(0).findViewById(R.id.item_circle));
        StandIn.idleUntil(() -> ((FindCircleAdapter) list.getAdapter()).getFollowedCircles().size() == 2
                && ((FindCircleAdapter) list.getAdapter()).getFollowedCircles().get(1).getName().matches("恋爱|单身"), 10000);

        StandIn.idleUntil(() -> {   // 完成 leaves for home once the last answer has reached the app
            follow.findViewById(R.id.tv_selected_num).performClick();
            android.content.Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && NavigationActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
        StandIn.idleUntil(() -> AppFacade.instance().getPreferencesHelper()
                .getPublic(String.class, "show_new_user_register", null) != null, 10000);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
