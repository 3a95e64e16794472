/*
 * Builds a thread through the backend calls. Another user comments on the author's secret, and the
 * author posts three replies to that comment. The test then opens the secret from the home feed
 * and checks that the list shows the reply-count footer without the third reply. A tap on the
 * footer must open the comment's detail screen with the comment and all three replies. Reporting
 * the first reply through its row's report button must leave that reply's id in the backend's
 * report store.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CommentDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** J32: a comment's "more replies" footer on the secret screen opens its detail screen (endpoint comment) with every reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailJobTest {

    @Test
    public void footerOpensTheCommentWithAllReplies() {
        Store.User author = StandIn.signUp("13980322008");
        Store.User other = StandIn.signUp("13980322009");
        String sid = Screens.post(author, "content", "楼中楼的秘密", "type", "ALL");
        String cid = StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "被回复的评论"),
                StandIn.cookie(other)).path("data").path("comment").path("id").asText();
        String firstReply = null;
        for (String reply : new String[]{"回复一", "回复二", "回复三"}) {
            // anonymous is false for each reply, and only the first reply's id is kept, because
            // the report at the end targets that reply.
            String id = StandIn.call("POST", "comment/create", StandIn.form("repliedCommentId", cid, "content", reply, "anonymous", "false"),
                    StandIn.cookie(author)).path("data").path("comment").path("id").asText();
            if (firstReply == null) firstReply = id;
        }
        SecretActivity secret = Screens.openFromFeed(Screens.home("13980322001"), "楼中楼的秘密");
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> Screens.shown(comments).contains("共3条回复>"));
        // The secret screen shows the footer, whose text carries the count 3, but not the third
        // reply; only the detail screen is expected to show all three.
        assertFalse(Screens.shown(comments).contains("回复三"));

        Screens.withText(Screens.attached(comments, "共3条回复>"), "共3条回复>").performClick();
        CommentDetailActivity detail = Screens.next(CommentDetailActivity.class);
        View thread = detail.findViewById(R.id.secret_comment);
        Screens.await(() -> Screens.texts(thread).contains("回复三"));
        String shown = Screens.texts(thread);
        assertTrue(shown.contains("被回复的评论") && shown.contains("回复一") && shown.contains("回复二"));

        // The first child row is taken to be the first reply, which the assertion below confirms
        // by its text.
        ViewGroup replies = (ViewGroup) thread.findViewById(R.id.reply_comments);   // a reply's own report button reports that reply
        View row = replies.getChildAt(0);
        assertTrue(Screens.texts(row).contains("回复一") && row.findViewById(R.id.report_layout).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.report_layout).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // The first item in the report dialog is chosen, then the positive button sends the
        // report.
        shadowOf(report).clickOnItem(0);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Copied into a local that is never reassigned, so the lambda below can capture it;
        // firstReply itself is assigned inside the loop.
        String reported = firstReply;
        Screens.await(() -> StandIn.backend().store.reports.toString().contains(reported));
    }
}
