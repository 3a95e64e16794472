/*
 * Two Robolectric tests drive the group square through its list rows and the dialogs those rows
 * open, then check joins and profile saves in the StandIn backend's store. The helper group
 * creates groups through a backend call, all with the same password, and the password helper's
 * default of 2468 depends on that. The helpers password and confirm poll until the newest
 * AlertDialog is showing with the expected content, then press its positive button. Each must
 * therefore follow the click that opens its dialog. The second test does not create its group: it
 * uses a circle and group id that are expected to come from seeded data.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SelectOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.UserProfileActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J48: the organisation's group square lists the groups of that organisation only (chat/group/joinable with its
 * circleId), in rows that show; a row's join mark asks for the group's password, joins (chat/group/join) and opens
 * the group chat; a second group joined from the same square tells of a wrong password, then joins and opens too.
 * A group limited to women (seed.json, in the circle 单身) asks a user without a gender to fill in the profile (添加):
 * the gender picked and an organisation selected on 个人资料 are saved (user/profile), and the join goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSquareJoinJobTest {

    @Test
    public void squareListsGroupAndJoinsWithPassword() {
        Store.User me = StandIn.signUp("13800048001");
        Store.User owner = StandIn.signUp("13800048002");
        // Setting me's organisation to 900002 makes the square show that circle, so the two groups
        // below are listed and the one in 900101 is not.
        call("POST", "user/profile", form("organizationId", "900002"), cookie(me));
        String groupId = group(owner, "羽毛球约起", "900002");
        String second = group(owner, "网球约起", "900002");
        String elsewhere = group(owner, "别处的群", "900101");
        ListView square = ChatScreens.square(ChatScreens.chatTab(me));

        // A row's join mark opens the password dialog that the password helper fills in.
        ChatScreens.squareRow(square, groupId).findViewById(R.id.joined_mark).performClick();
        password("2468");
        idleUntil(() -> StandIn.backend().store.chats.get(groupId).members.contains(me.id), 10000);
        StandIn.started(GroupChatActivity.class);
        // The square is laid out first, so that its height and child count reflect real rows
        // rather than an unmeasured list.
        ChatScreens.layOut((Activity) square.getContext());
        assertTrue(square.getHeight() > 0 && square.getChildCount() > 0);
        // Every adapter item is checked, and only GroupChat items are compared, so rows of other
        // types are skipped by the instanceof test.
        for (int i = 0; i < square.getAdapter().getCount(); i++) {
            Object item = square.getAdapter().getItem(i);
            assertFalse(item instanceof GroupChat && elsewhere.equals(((GroupChat) item).getChatId()));
        }

        ChatScreens.squareRow(square, second).findViewById(R.id.joined_mark).performClick();
        // 1357 differs from the 2468 that group sets, so this join must fail with the
        // wrong-password toast.
        password("1357");
        idleUntil(() -> "密码错误".equals(StandIn.toast()), 10000);
        // The retry uses the same row of the same square, so a failed join must leave that row
        // tappable again.
        ChatScreens.squareRow(square, second).findViewById(R.id.joined_mark).performClick();
        password("2468");
        idleUntil(() -> StandIn.backend().store.chats.get(second).members.contains(me.id), 10000);
        StandIn.started(GroupChatActivity.class);
    }

    @Test
    public void genderLimitedGroupAsksForProfileThenJoins() {
        Store.User me = StandIn.signUp("13800048003");
        NavigationActivity nav = ChatScreens.chatTab(me);
        // The square is opened directly for circle 900107 with the group type
        // "SingleGroupChatType", as the gender-limited group 960001 is expected to live there.
        GroupChatSquareActivity.start(nav, new GroupChatType("900107", "单身", 0, 0), "SingleGroupChatType");
        ListView square = (ListView) StandIn.started(GroupChatSquareActivity.class).get().findViewById(R.id.list_view);
        // For a user with no gender, joining this group must raise the profile prompt instead of
        // joining.
        ChatScreens.squareRow(square, "960001").findViewById(R.id.joined_mark).performClick();
        confirm("请先完善个人资料");   // 添加
        UserProfileActivity profile = StandIn.started(UserProfileActivity.class).get();
        View rows = profile.findViewById(R.id.main);
        assertTrue(ChatScreens.withText(rows, "性别") != null && ChatScreens.withText(rows, "公司/学校") != null);

        profile.findViewById(R.id.item_gender).performClick();
        // The gender choices appear in the container view; the test waits for the 女 option before
        // tapping it.
        idleUntil(() -> ChatScreens.withText(profile.findViewById(R.id.container), "女") != null, 10000);
        ChatScreens.withText(profile.findViewById(R.id.container), "女").performClick();
        // The profile rows must be visible again and show the chosen gender before the
        // organisation is picked.
        idleUntil(() -> rows.isShown() && ChatScreens.withText(rows, "女") != null, 10000);
        profile.findViewById(R.id.item_org).performClick();
        SelectOrgActivity select = StandIn.started(SelectOrgActivity.class).get();
        ((MimiSearchView) select.findViewById(R.id.search_view)).setQuery("南方");
        ListView results = (ListView) select.findViewById(R.id.search_result_list);
        // More than the footers plus one row means at least one search result exists beyond the
        // section header at row 0.
        idleUntil(() -> results.getAdapter().getCount() > results.getFooterViewsCount() + 1, 10000);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);   // row 0 heads the section
        // Picking a school asks for confirmation; only after it does the select screen finish.
        confirm("南方理工学院");
        idleUntil(select::isFinishing, 10000);
        // Robolectric does not pass a finished activity's result on by itself, so the select
        // screen's result code and intent are handed to the profile by hand.
        shadowOf(profile).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(ChatScreens.withText(rows, "南方理工学院") != null);

        shadowOf(profile).clickMenuItem(R.id.action_save);
        // Saving shows a warning that gender and organisation cannot be changed later, and the
        // save goes through only once it is confirmed.
        confirm("性别和公司/学校保存后不能更改");
        // The lock keeps the read of both fields consistent with the backend's writes; the school
        // picked is expected to be saved with the organisation id 900002.
        idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return "FEMALE".equals(me.gender) && "900002".equals(me.organizationId);
            }
        }, 10000);
        idleUntil(profile::isFinishing, 10000);
        // The same square row is tapped again once the profile has closed; with the gender now
        // set, the join goes through without a prompt.
        ChatScreens.squareRow(square, "960001").findViewById(R.id.joined_mark).performClick();
        idleUntil(() -> StandIn.backend().store.chats.get("960001").members.contains(me.id), 10000);
        View title = StandIn.started(GroupChatActivity.class).get().getActionBar().getCustomView();
        idleUntil(() -> "1".contentEquals(((TextView) title.findViewById(R.id.group_count)).getText()), 10000);   // chat/detail loaded
    }

    /** The owner's app creates a group with the password 2468 in that circle; its id. */
    private static String group(Store.User owner, String name, String circleId) {
        // The new group's id is read from data.chatId in the JSON reply.
        return call("POST", "chat/group", form("name", name, "password", "2468", "circleId", circleId), cookie(owner))
                .path("data").path("chatId").asText();
    }

    /** Confirms the dialog that shows a message with this text, once it shows. */
    private static void confirm(String text) {
        // String.valueOf turns a missing message into "null", and contains means part of the
        // message is enough to match.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the password into the password dialog once it shows, and confirms. */
    private static void password(String password) {
        // Waiting for a dialog that has the passcode field tells the password dialog apart from
        // any other dialog that may be showing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passcode) != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.passcode)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
