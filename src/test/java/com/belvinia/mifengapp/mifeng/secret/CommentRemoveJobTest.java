/*
 * Checks that a user can delete their own comment. The comment is created through the API under
 * the viewer's cookie, and the viewer confirms 删除 from its menu. The test waits for the store to
 * flag it removed, then for the list to drop its text.
 */
package com.belvinia.mifengapp.mifeng.secret;

import android.content.DialogInterface;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J33: delete one's own comment from its menu (confirmed, comment/remove); the secret screen drops it. */
@RunWith(RobolectricTestRunner.class)
public class CommentRemoveJobTest {

    @Test
    public void removedCommentLeavesTheList() {
        Store.User author = StandIn.signUp("13980331008");
        String sid = Screens.post(author, "content", "评论会被删的秘密", "type", "ALL");
        NavigationActivity nav = Screens.home("13980331001");
        Store.User me = StandIn.backend().store.userByPhone("13980331001");
        // The comment is made as the viewer, not the author, so it is the viewer's own; its id
        // comes from data.comment.id in the JSON reply.
        String cid = StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "说错了的评论"),
                StandIn.cookie(me)).path("data").path("comment").path("id").asText();
        SecretActivity secret = Screens.openFromFeed(nav, "评论会被删的秘密");
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> Screens.shown(comments).contains("说错了的评论"));

        Screens.commentMenu(secret, "说错了的评论", "删除");
        StandIn.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store keeps the entry and sets its removed flag, so get(cid) stays non-null here.
        Screens.await(() -> StandIn.backend().store.comments.get(cid).removed);
        Screens.await(() -> !Screens.shown(comments).contains("说错了的评论"));
    }
}
