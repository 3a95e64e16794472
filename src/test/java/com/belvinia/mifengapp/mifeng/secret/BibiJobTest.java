package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BiBiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import stubserver.Store;

/** J38: the bibi tab lists the bibis; one opens to its detail (counting who took part once, its text-only top post among the best, listing it under 热门 and 时间) and takes a vote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BibiJobTest {

    @Test
    public void bibiOpensAndTakesAVote() {
        Store.User other = StandIn.signUp("13900038008");
        String sid = Screens.post(other, "content", "我选宅家", "type", "ALL", "bibiId", "910001");   // text only
        String beside = Screens.post(other, "content", "其实我想去海边吹风", "type", "ALL", "bibiId", "910001");   // a second best post
        StandIn.call("GET", "bibi/vote", StandIn.form("optionId", "910011"), StandIn.cookie(other));   // who posted votes too: one person
        NavigationActivity nav = Screens.home("13900038001");
        Store.User me = StandIn.backend().store.userByPhone("13900038001");
        StandIn.call("POST", "secret/like", StandIn.form("sid", sid), StandIn.cookie(me));   // the bibi's most-liked post
        StandIn.call("POST", "secret/like", StandIn.form("sid", beside), StandIn.cookie(me));
        HomeFeedFragment home = nav.getFeedFragment();
        home.setCurrentTab(4);
        Screens.await(() -> Screens.homeList(home, 4) != null && Screens.row(Screens.homeList(home, 4), "周末宅家还是出门？") != null);
        ListView bibis = Screens.homeList(home, 4);
        bibiView(Screens.row(bibis, "周末宅家还是出门？")).performClick();

        BibiDetailActivity detail = Screens.next(BibiDetailActivity.class);
        Screens.await(() -> Screens.texts(detail.getWindow().getDecorView()).contains("1人已参与话题"));   // the one who posted and voted
        Screens.await(() -> Screens.texts(detail.findViewById(R.id.bibiHighView)).contains("我选宅家"));   // its top post, text only
        View high = ((ViewGroup) detail.findViewById(R.id.recy_high_bibi)).getChildAt(0);   // laid out to be seen, and a tap opens it
        assertTrue(Screens.texts(high).contains("我选宅家") && high.getWidth() > 0 && high.getHeight() > 0);
        View text = high.findViewById(R.id.tvBibiContent), next = ((ViewGroup) detail.findViewById(R.id.recy_high_bibi)).getChildAt(1).findViewById(R.id.tvBibiContent);
        int[] a = new int[2], b = new int[2];   // the neighbouring card's text does not touch this one's
        text.getLocationInWindow(a);
        next.getLocationInWindow(b);
        assertTrue(Screens.texts(next).contains("其实我想去海边吹风") && b[0] > a[0] + text.getWidth());
        high.performClick();
        assertEquals(sid, shadowOf(detail).getNextStartedActivity().getStringExtra("secretId"));
        ImageView picture = (ImageView) detail.findViewById(R.id.bibiImageView);
        Screens.await(() -> picture.getDrawable() instanceof BitmapDrawable && picture.getHeight() > 0);   // the bibi's picture, decoded
        // the vote buttons on the first screen: the band behind the title is as high as its words, not as its picture
        ImageView band = (ImageView) detail.findViewById(R.id.imageLayout);
        Screens.await(() -> band.getDrawable() != null && !band.isLayoutRequested());
        int[] at = new int[2];
        detail.findViewById(R.id.leftImg).getLocationInWindow(at);
        assertTrue(at[1] + detail.findViewById(R.id.leftImg).getHeight() <= detail.getWindow().getDecorView().getHeight());
        // bound in full: 参与话题 for one who has not posted there, the 热门/时间 tabs, each listing the post
        assertTrue(detail.findViewById(R.id.pushButton).isShown());
        assertFalse(detail.findViewById(R.id.shareButton).isShown());
        List<Fragment> pages = detail.getSupportFragmentManager().getFragments();
        Screens.await(() -> Screens.shown(Screens.firstList(pages.get(0).getView())).contains("我选宅家"));
        // a later post by one who voted blue (the first poster voted red): 最早 lists it last, 蓝方 alone
        Store.User blue = StandIn.signUp("13900038009");
        Screens.post(blue, "content", "我选出门", "type", "ALL", "bibiId", "910001");
        StandIn.call("GET", "bibi/vote", StandIn.form("optionId", "910012"), StandIn.cookie(blue));
        ((View) Screens.withText(detail.findViewById(R.id.bibiSmartTab), "时间").getParent()).performClick();
        Screens.await(() -> Screens.shown(Screens.firstList(pages.get(1).getView())).contains("我选宅家"));
        ((View) Screens.withText(detail.findViewById(R.id.bibiSortView), "最早").getParent()).performClick();
        Screens.await(() -> Screens.shown(Screens.firstList(pages.get(1).getView())).matches("(?s).*我选宅家.*我选出门.*"));
        ((View) Screens.withText(detail.findViewById(R.id.bibiSmartTab), "热门").getParent()).performClick();
        ((View) Screens.withText(detail.findViewById(R.id.bibiSortView), "蓝方").getParent()).performClick();
        Screens.await(() -> Screens.shown(Screens.firstList(pages.get(0).getView())).contains("我选出门")
                && !Screens.shown(Screens.firstList(pages.get(0).getView())).contains("我选宅家"));
        detail.findViewById(R.id.leftImg).performClick();
        Screens.await(() -> {
            Map<String, String> votes = StandIn.backend().store.bibiVotes.get("910001");
            return votes != null && "910011".equals(votes.get(me.id));
        });
    }

    /** An ended bibi lists its best post under the kings' title. */
    @Test
    public void endedBibiShowsItsKingUnderTheTitle() {
        Store.User other = StandIn.signUp("13900038018");
        String sid = Screens.post(other, "content", "我选咸豆花", "type", "ALL", "bibiId", "910002");
        Screens.home("13900038011");
        StandIn.call("POST", "secret/like", StandIn.form("sid", sid), StandIn.cookie(StandIn.backend().store.userByPhone("13900038011")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BibiDetailActivity.class).putExtra("bibiId", "910002");
        BibiDetailActivity detail = Robolectric.buildActivity(BibiDetailActivity.class, intent).setup().get();
        View kings = detail.findViewById(R.id.bibiKingView);
        Screens.await(() -> Screens.texts(kings).contains("我选咸豆花"));
        assertTrue(kings.findViewById(R.id.bibiKingTv) != null && kings.findViewById(R.id.bibiKingTv).isShown());
    }

    private static View bibiView(View v) {
        if (v instanceof BiBiView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = bibiView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
