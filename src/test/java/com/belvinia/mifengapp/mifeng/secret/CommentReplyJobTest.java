/*
 * Checks replying to a comment. The author comments through the API, and a second user picks 回复
 * from that comment's menu, types and sends. The stored reply must point at the original through
 * repliedCommentId, and the original's row must show the reply text.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J32: reply to a comment from its menu on the secret screen; comment/create names the comment replied to. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyJobTest {

    @Test
    public void replyGoesUnderTheComment() {
        Store.User author = StandIn.signUp("13980321008");
        String sid = Screens.post(author, "content", "有人评论的秘密", "type", "ALL");
        StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "等回复的评论"), StandIn.cookie(author));
        SecretActivity secret = Screens.openFromFeed(Screens.home("13980321001"), "有人评论的秘密");
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> Screens.shown(comments).contains("等回复的评论"));

        Screens.commentMenu(secret, "等回复的评论", "回复");
        // Choosing 回复 tags the edit box with the comment being replied to; waiting for that tag
        // keeps the text from being sent before the reply target is set.
        Screens.await(() -> secret.findViewById(R.id.edit_box).getTag(R.id.will_be_replied_comment) != null);
        StandIn.type(secret, R.id.edit_box, "我的回复");
        secret.findViewById(R.id.send).performClick();

        Store store = StandIn.backend().store;
        Store.Comment[] sent = new Store.Comment[1];
        Screens.await(() -> {
            for (Store.Comment c : store.comments.values()) if ("我的回复".equals(c.content.trim())) sent[0] = c;
            return sent[0] != null;
        });
        // store.comment resolves the id, so this passes only if the reply names the original
        // comment.
        assertEquals("等回复的评论", store.comment(sent[0].repliedCommentId).content);
        // The reply text must appear among the texts inside the original comment's row.
        Screens.await(() -> Screens.texts(Screens.row(comments, "等回复的评论")).contains("我的回复"));
    }
}
