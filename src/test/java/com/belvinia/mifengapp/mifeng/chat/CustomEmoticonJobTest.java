package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon.CustomEmoticonGridAdapter;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CustomEmoticonActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/**
 * J43 (custom emoticons): the "+" tile of the chat's custom emoticon page opens their management; three pictures
 * added from the album are liked on the stand-in, the one moved to the front is first there, the one deleted is gone;
 * back in the chat, a tap on a kept one sends it to the other user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomEmoticonJobTest {

    @Test
    public void addSortDeleteSend() throws Exception {
        Store.User me = StandIn.signUp("13800043401");
        Store.User other = StandIn.signUp("13800043402");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(   // granted on an earlier ask
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage
        Intent pick = new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/image");
        ResolveInfo gallery = new ResolveInfo();   // the device's gallery app
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        gallery.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);

        screen.findViewById(R.id.add_emoticon).performClick();
        ChatScreens.layOut(screen);
        screen.findViewById(R.id.recent).performClick();   // the custom emoticon page
        ChatScreens.layOut(screen);
        face(screen.getWindow().getDecorView(), 0).performClick();
        CustomEmoticonActivity manage = StandIn.started(CustomEmoticonActivity.class).get();

        File picture = StandIn.picture("face.png", 64, 64);
        final List<String> liked = me.emoticonIds;
        for (int n = 1; n <= 3; n++) {
            tile(manage, 0).performClick();   // "+"
            shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            final int count = n;
            idleUntil(() -> liked.size() == count, 10000);
            idleUntil(() -> ((RecyclerView) manage.findViewById(R.id.recycle_emoticon)).getAdapter().getItemCount() == count + 1, 10000);   // "+" and the added, once the answer is in
        }
        List<String> added = new ArrayList<>(liked);   // newest first: [3, 2, 1]

        shadowOf(manage).clickMenuItem(R.id.action_edit);
        tile(manage, 1).performClick();   // shown oldest first: picks 2
        manage.findViewById(R.id.tv_move).performClick();
        idleUntil(() -> liked.equals(Arrays.asList(added.get(1), added.get(2), added.get(0))), 10000);

        tile(manage, 1).performClick();   // now 1
        manage.findViewById(R.id.tv_del).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        idleUntil(() -> liked.equals(Arrays.asList(added.get(1), added.get(0))), 10000);
        idleUntil(() -> ((RecyclerView) manage.findViewById(R.id.recycle_emoticon)).getAdapter().getItemCount() == 2, 10000);   // the app's list, once the answer is in
        assertNotNull(ChatScreens.withText(manage.getActionBar().getCustomView(), "自定义表情管理(2)"));   // both kept counted while editing, with no "+" shown

        manage.finish();   // back in the chat, the page shows the two kept, in order: a tap sends the first
        screen.findViewById(R.id.recent).performClick();
        ChatScreens.layOut(screen);
        face(screen.getWindow().getDecorView(), 1).performClick();
        idleUntil(() -> "EMOTICON".equals(last(chat).kind) && added.get(1).equals(last(chat).imageId), 10000);
    }

    /** The management grid's tile at that place, laid out. */
    private static View tile(Activity manage, int position) {
        ChatScreens.layOut(manage);
        return ((RecyclerView) manage.findViewById(R.id.recycle_emoticon)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tile of the chat's custom emoticon page, as its grid draws it (tagged with its emoticon; the first is "+"). */
    private static View face(View v, int index) {
        if (v instanceof GridView && ((GridView) v).getAdapter() instanceof CustomEmoticonGridAdapter) {
            return tagged(((GridView) v).getAdapter().getView(index, null, (ViewGroup) v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = face(((ViewGroup) v).getChildAt(i), index);
            if (found != null) return found;
        }
        return null;
    }

    private static View tagged(View v) {
        if (v.getTag() instanceof CustomEmoticon) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
