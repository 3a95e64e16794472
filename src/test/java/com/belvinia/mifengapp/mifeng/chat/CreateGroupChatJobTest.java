/*
 * Creates a group chat through the create wizard opened from the organisation's square, then
 * checks that the quota runs out. Four groups are created first, so the one made here uses up the
 * quota. Along the way the icon comes back as a picker result, the name and description are filled
 * in, the check step is passed and the wizard submits. The store must then hold the group with my
 * user as owner, and the quota kept on the device must read zero. Opening the wizard again shows
 * the full message in place of the form, and its button leads to the group list.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/**
 * J47: from the square of the user's organisation, "create group chat" opens the wizard; with an icon,
 * a name and a description its "next" passes the check, creates the group on the stand-in, opens it and
 * refreshes the creation quota; with none left, the wizard shows that instead of the form and leads to the
 * user's groups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupChatJobTest {

    @Test
    public void squareMenuCreatesGroup() throws Exception {
        // Used only for its cache directory, where the icon file is written.
        Application app = RuntimeEnvironment.getApplication();
        final Store.User me = StandIn.signUp("13800047001");
        // Puts my user in an organisation, which getMyOrganizationV2 waits for below.
        call("POST", "user/profile", form("organizationId", "900001"), cookie(me));
        for (int i = 0; i < 4; i++) ChatScreens.groupOf(me, "旧群" + i);   // one more makes this month's five
        NavigationActivity nav = ChatScreens.chatTab(me);
        idleUntil(() -> AppFacade.instance().getUserService().getMyOrganizationV2() != null, 10000);

        // as the organisation feed's header opens its square
        OrganizationV2 org = AppFacade.instance().getUserService().getMyOrganizationV2();
        // The type carries the organisation's id, name, circle type and circle, as the square
        // needs them.
        GroupChatType type = new GroupChatType(org.getId(), org.getName(), 0, 0);
        type.setCircleType(org.getCircleType());
        type.setCircle(org);
        GroupChatSquareActivity.start(nav, type, "SingleGroupChatType");
        GroupChatSquareActivity square = StandIn.started(GroupChatSquareActivity.class).get();
        // Calls the menu handler directly with the item's name, as a tap on the action bar entry
        // would.
        square.onMenuItemClick(new MimiMenuItem("menuCreateGroupChat"));
        CreateGroupChatActivity create = StandIn.started(CreateGroupChatActivity.class).get();

        create.findViewById(R.id.camera_icon).performClick();
        AlertDialog iconMenu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(iconMenu.getListView()).performItemClick(2);   // image search
        // The native graphics mode lets the bitmap be compressed into a real PNG file.
        File icon = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the activity the icon menu started for a result, passing back the file's path in
        // the "path" extra.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("path", icon.getPath()));
        ((EditText) create.findViewById(R.id.name_et)).setText("周末读书会");
        ((EditText) create.findViewById(R.id.desc_et)).setText("一起读书");

        // Next goes on only when the form holds an icon, a name and a description.
        create.findViewById(R.id.next_step).performClick();
        // The validation view appears only after next has been accepted.
        idleUntil(() -> create.findViewById(R.id.create_group_chat_validation) != null, 10000);
        create.submitCurrentStep();
        StandIn.started(GroupChatActivity.class);
        Store.Chat group = null;
        // Finds the new group in the store by its name; if several match, the last one wins.
        for (Store.Chat c : StandIn.backend().store.chats.values()) if ("周末读书会".equals(c.name)) group = c;
        assertEquals(me.id, group.ownerId);
        // Only passes after the quota has been fetched again and stored as zero.
        idleUntil(() -> CreateGroupChatActivity.readStoredQuota() == 0, 10000);

        // no quota left: step 0 shows the "full" message with its button to the user's groups instead of the form
        square.onMenuItemClick(new MimiMenuItem("menuCreateGroupChat"));
        // The second wizard starts with no quota left.
        CreateGroupChatActivity full = StandIn.started(CreateGroupChatActivity.class).get();
        assertEquals(View.GONE, full.findViewById(R.id.group_info).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.group_full).getVisibility());
        // The full message's button must open the list of my user's groups.
        full.findViewById(R.id.enter_group_chat_btn).performClick();
        StandIn.started(GroupChatListActivity.class);
    }
}
