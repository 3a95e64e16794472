/*
 * Runs a friend application end to end under Robolectric. A second account posts
 * application/friend naming the signed-in user. The friend list then opens the new-friends screen,
 * and the user agrees to the one application listed. The test waits until the backend store
 * records the friendship and the friend list shows a row. The agree row is tapped twice, because
 * the first tap brings up an explanation screen that must be confirmed and finished before the
 * second tap. Every wait polls through StandIn.idleUntil.
 */
package com.belvinia.mifengapp.mifeng.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.NewFriendsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.SuccessDialogActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.HeadFriendItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J28: another user applies to befriend the app's user; from the friend list the user opens the new
 * friends (application/list), agrees (application/status; the first time after the explanation,
 * application/isFirstAgree) and the friend list (chat/friends) then holds the new friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

    @Test
    public void agreeingToAnApplicationAddsTheFriend() {
        MainApplication app = MainApplication.getInstance();
        final Store.User me = StandIn.signInApp(app, "13800028001");
        final Store.User other = StandIn.signUp("13800028002");
        // The request carries other's cookie, so the application comes from other and is addressed
        // to me through the uid field.
        StandIn.call("POST", "application/friend", StandIn.form("uid", me.id), StandIn.cookie(other));

        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        find(friends.getWindow().getDecorView(), HeadFriendItemView.class).performClick();   // the new-friends row
        NewFriendsActivity applications = StandIn.started(NewFriendsActivity.class).get();
        final ListView rows = (ListView) applications.findViewById(R.id.list);
        // The application list loads asynchronously; the test waits until it holds exactly the one
        // application before tapping its row.
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 1, 10000);

        // The first tap on the row's info view opens the explanation screen rather than finishing
        // the agreement.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.info).performClick();
        SuccessDialogActivity explained = StandIn.started(SuccessDialogActivity.class).get();
        explained.findViewById(R.id.success_btn).performClick();
        // The second tap is made only after the explanation screen is finishing.
        StandIn.idleUntil(explained::isFinishing, 10000);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.info).performClick();
        StandIn.idleUntil(() -> {
            // me.friends is read under the store's lock, as the other store reads and writes in
            // these tests are.
            synchronized (StandIn.backend().store) {
                return me.friends.contains(other.id);
            }
        }, 10000);

        final ListView list = (ListView) friends.findViewById(R.id.list_view);
        // The adapter may still be null before the list loads. The list counts as filled only when
        // it has more items than its header and footer views, so at least one friend row is
        // present.
        StandIn.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
    }

    /**
     * Depth-first search of the view tree that returns the first view, the root included, that is
     * an instance of type, or null when none is. It finds the new-friends header row, which is
     * looked up by class instead of by id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
