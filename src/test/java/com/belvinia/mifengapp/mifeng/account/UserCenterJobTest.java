package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J11: the own user centre opens the profile editor (named/user/sync); another user's page follows and unfollows them. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

    static boolean follows(Store.User who, Store.User whom) {
        synchronized (StandIn.backend().store) {
            return who.follows.contains(whom.id);
        }
    }

    @Test
    public void editTheProfileAndFollowAnotherUser() {
        Store.User me = StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700011001");
        Store.User other = StandIn.signUp("13700011002");
        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        mine.findViewById(R.id.tv_name).performClick();
        SetUserInfoActivity edit = StandIn.started(SetUserInfoActivity.class).get();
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
