package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.circle.UserBibiFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * J11: the own user centre (from Mine's secrets count) shows its empty bibi list, sets gender and birthday on the
 * profile rows, opens the profile editor (named/user/sync); another user's page follows and unfollows them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

    static boolean follows(Store.User who, Store.User whom) {
        synchronized (StandIn.backend().store) {
            return who.follows.contains(whom.id);
        }
    }

    @Test
    public void editTheProfileAndFollowAnotherUser() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13700011001");
        Store.User other = StandIn.signUp("13700011002");
        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("secret", true)).setup().get();
        StandIn.idleUntil(() -> {   // no bibis yet: the list gives way to its empty view
            for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserBibiFragment) return f.getView().findViewById(R.id.list).getVisibility() == View.GONE;
            }
            return false;
        }, 10000);

        mine.findViewById(R.id.sex).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sex_nan).performClick();
        mine.findViewById(R.id.birthday).performClick();
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, mine.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        StandIn.idleUntil(() -> "MALE".equals(me.gender) && me.birthday != null, 10000);
        UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextView age = (TextView) again.findViewById(R.id.tv_age);
        StandIn.idleUntil(() -> "90后".equals(age.getText().toString()), 10000);   // read back from the stand-in's profile

        again.findViewById(R.id.tv_name).performClick();
        SetUserInfoActivity edit = StandIn.started(SetUserInfoActivity.class).get();
        StandIn.type(edit, R.id.nick_name, "青柠@汽水");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("昵称包含不允许的字符", StandIn.toast());
        StandIn.type(edit, R.id.nick_name, "小蜜蜂");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        StandIn.idleUntil(edit::isFinishing, 10000);
        synchronized (StandIn.backend().store) {
            assertEquals("小蜜蜂", me.name);
        }

        UserCenterActivity.launchForUser(mine, other.id, 1);
        UserCenterActivity theirs = StandIn.started(UserCenterActivity.class).get();
        TextView follow = (TextView) theirs.findViewById(R.id.tv_follow);
        StandIn.idleUntil(() -> theirs.getString(R.string.menu_subscribe).equals(follow.getText().toString()), 10000);
        follow.performClick();
        StandIn.idleUntil(() -> follows(me, other), 10000);
        StandIn.idleUntil(() -> theirs.getString(R.string.followed).equals(follow.getText().toString()), 10000);
        follow.performClick();
        StandIn.idleUntil(() -> !follows(me, other), 10000);
    }
}
