/*
 * Covers the secret screen opened from the home feed. It checks comment paging, the hot section,
 * sort order and the author-only filter, along with likes and dislikes on the secret and on a
 * comment, and sending comments. A shared helper seeds the backend through its calls before the
 * app's user signs in, so the first feed load already holds the secret. The like bars are driven
 * with raw touches, where a touch at the left edge likes and one at the right edge dislikes.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J30–J32: open a secret from the feed with its comments (paged, sorted, author only); like/dislike it and a comment; comment on it. */
@RunWith(RobolectricTestRunner.class)
public class SecretJobTest {

    /** Another user posts a secret with 21 comments, one more by its author; the app's user opens it from the feed. */
    private SecretActivity openFromFeed(String phone, String content) {
        // Author and commenter phones keep digits 1 to 9 of the test's phone between a leading 1
        // and a final 8 or 9. For 13900030001 that gives 13900030008 and 13900030009, distinct for
        // each test.
        Store.User author = StandIn.signUp("1" + phone.substring(1, 10) + "8");
        Store.User commenter = StandIn.signUp("1" + phone.substring(1, 10) + "9");
        String sid = Screens.post(author, "content", content, "type", "ALL");
        // %02d pads to two digits, so searching for 评论01 cannot also match 评论10 to 评论19.
        for (int i = 1; i <= 21; i++) {
            StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", String.format("评论%02d", i)), StandIn.cookie(commenter));
        }
        // The author's comment is posted last, after all 21 others, so it lands beyond the first
        // page and is the one the author-only filter keeps.
        StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "楼主的话"), StandIn.cookie(author));
        Store.Comment liked = StandIn.backend().store.commentsOf(StandIn.backend().store.secrets.get(sid)).get(1);   // 评论02, liked by both
        for (Store.User u : new Store.User[]{author, commenter}) StandIn.call("POST", "comment/like", StandIn.form("cid", liked.id), StandIn.cookie(u));
        SecretActivity secret = Screens.openFromFeed(Screens.home(phone), content);
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        // 评论01 shows only once the first page of comments has loaded.
        Screens.await(() -> Screens.shown(comments).contains("评论01"));
        return secret;
    }

    @Test
    public void opensWithCommentsPagedAndByAuthorOnly() {
        SecretActivity secret = openFromFeed("13900030001", "带评论的秘密");
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        assertTrue(Screens.shown(comments).contains("带评论的秘密"));
        String shown = Screens.shown(comments);   // the liked comment also heads the list, under 精彩评论 (the HOT section's header)
        assertTrue(shown.indexOf("精彩评论") >= 0 && shown.indexOf("精彩评论") < shown.indexOf("评论02") && shown.indexOf("评论02") < shown.indexOf("全部评论"));
        // The first page stops before 评论21, which proves the comments are paged.
        assertFalse(Screens.shown(comments).contains("评论21"));
        View more = Screens.attached(comments, "加载更多评论").findViewById(R.id.load_more);   // the row as a person sees and taps it
        // A nonzero height shows the row was laid out on screen, not merely inflated by the
        // adapter.
        assertTrue(more.getHeight() > 0 && Screens.texts(more).contains("加载更多评论"));
        more.performClick();
        Screens.await(() -> Screens.shown(comments).contains("楼主的话"));
        assertTrue(Screens.shown(comments).contains("评论21"));

        Drawable headerBack = Screens.row(comments, "全部评论").getBackground();   // pinned over a comment, the header hides it
        assertTrue(headerBack != null && headerBack.getOpacity() == PixelFormat.OPAQUE);
        Screens.row(comments, "全部评论").findViewById(R.id.sort_container).performClick();   // newest first
        // Newest first must put the author's last-posted comment above 评论21, the last of the
        // commenter's.
        Screens.await(() -> Screens.shown(comments).indexOf("楼主的话") >= 0
                && Screens.shown(comments).indexOf("楼主的话") < Screens.shown(comments).indexOf("评论21"));

        // The author filter must drop the commenter's comments, such as 评论05, and keep the
        // author's.
        Screens.row(comments, "全部评论").findViewById(R.id.author).performClick();
        Screens.await(() -> Screens.shown(comments).contains("楼主的话") && !Screens.shown(comments).contains("评论05"));
    }

    @Test
    public void likesAndDislikesTheSecretAndAComment() {
        SecretActivity secret = openFromFeed("13900031001", "被赞的秘密");
        Store store = StandIn.backend().store;
        Store.Secret posted = store.secretsNewestFirst().get(0);
        View up = secret.findViewById(R.id.up_bb);
        // A touch near the left edge registers a like on the secret.
        tap(up, 1, 1);
        Screens.await(() -> posted.likes.size() == 1);
        // A touch near the right edge switches it to a dislike, and the store must drop the like
        // at the same time.
        tap(up, up.getWidth() - 1, 1);
        Screens.await(() -> posted.dislikes.size() == 1 && posted.likes.isEmpty());

        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        // The first stored comment has no likes from setup, since the liked one was index 1, so
        // the count of one below comes from this tap.
        Store.Comment first = store.commentsOf(posted).get(0);
        // The row is taken as laid out in the list, so the touches reach its live views.
        View likeBar = Screens.attached(comments, "评论01").findViewById(R.id.like_container);
        tap(likeBar, 1, 1);
        Screens.await(() -> first.likes.size() == 1);
        tap(likeBar, likeBar.getWidth() - 1, 1);
        Screens.await(() -> first.dislikes.size() == 1 && first.likes.isEmpty());
    }

    @Test
    public void commentsAndTheCommentShows() {
        SecretActivity secret = openFromFeed("13900032001", "等评论的秘密");
        ((EditText) secret.findViewById(R.id.edit_box)).setText("我的评论");
        secret.findViewById(R.id.send).performClick();
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> {
            // Compares trimmed content, so whitespace around the stored text does not affect the
            // match.
            for (Store.Comment c : StandIn.backend().store.comments.values()) if ("我的评论".equals(c.content.trim())) return true;
            return false;
        });
        assertTrue(Screens.shown(comments).contains("我的评论"));
        ((EditText) secret.findViewById(R.id.edit_box)).setText("第二条评论");   // a second text comment in the same visit shows no picture
        secret.findViewById(R.id.send).performClick();
        Screens.await(() -> Screens.row(comments, "第二条评论") != null
                && Screens.row(comments, "第二条评论").findViewById(R.id.info).getVisibility() == View.VISIBLE);   // sent: its time shows
        assertFalse(Screens.row(comments, "第二条评论").findViewById(R.id.ll_img_comment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void authorsNewCommentShowsUnderAuthorOnly() {
        // Here the app's user is the author, signed in before posting, so the feed has to be
        // refreshed to show the secret.
        NavigationActivity nav = Screens.home("13900036001");
        Store.User me = StandIn.backend().store.userByPhone("13900036001");
        String sid = Screens.post(me, "content", "我自己的楼", "type", "ALL");
        StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "楼主的话"), StandIn.cookie(me));
        StandIn.call("POST", "comment/create", StandIn.form("sid", sid, "content", "别人的话"), StandIn.cookie(StandIn.signUp("13900036009")));
        // The pull reloads the subscription tab so it includes the secret posted after the home
        // screen loaded.
        Screens.homeList(nav.getFeedFragment(), 1).startRefresh();
        SecretActivity secret = Screens.openFromFeed(nav, "我自己的楼");
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        Screens.await(() -> Screens.shown(comments).contains("别人的话"));
        Screens.row(comments, "全部评论").findViewById(R.id.author).performClick();
        Screens.await(() -> Screens.shown(comments).contains("楼主的话") && !Screens.shown(comments).contains("别人的话"));
        // Tapping the header control brings back the full list, which is confirmed by the other
        // user's comment returning.
        Screens.row(comments, "全部评论").findViewById(R.id.header).performClick();
        Screens.await(() -> Screens.shown(comments).contains("别人的话"));
        ((EditText) secret.findViewById(R.id.edit_box)).setText("楼主补充");
        secret.findViewById(R.id.send).performClick();
        Screens.await(() -> Screens.row(comments, "楼主补充") != null
                && Screens.row(comments, "楼主补充").findViewById(R.id.info).getVisibility() == View.VISIBLE);   // sent
        Screens.row(comments, "全部评论").findViewById(R.id.author).performClick();   // the author's own new comment is the author's too
        Screens.await(() -> Screens.shown(comments).contains("楼主补充") && !Screens.shown(comments).contains("别人的话"));
    }

    /**
     * Sends a down and then an up at the same point 50 ms apart, a tap at exact coordinates inside
     * the view, which performClick cannot target.
     */
    private static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
