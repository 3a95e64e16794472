package com.belvinia.mifengapp.mifeng.circle;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.FindMoreCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.MyCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J25: from my circles the user looks for more: the categories (circle/recommendation/category) beside
 * the recommended circles of every category (circle/recommendation/v2), then one category's circles.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseCirclesJobTest {

    @Test
    public void myCirclesLeadToMoreCirclesByCategory() {
        MainApplication app = MainApplication.getInstance();
        StandIn.signInApp(app, "13800025001");
        // setup() takes the screen through create, start and resume, so its views exist before the
        // button is clicked.
        MyCircleActivity mine = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
        mine.findViewById(R.id.find_more_circle).performClick();
        // The click launches the browse screen, and the test carries on with the instance
        // StandIn.started returns for that class.
        FindMoreCircleActivity more = StandIn.started(FindMoreCircleActivity.class).get();
        final RecyclerView categories = (RecyclerView) more.findViewById(R.id.left_circle_lv);
        final RecyclerView circles = (RecyclerView) more.findViewById(R.id.right_content_lv);
        // the seed: 6 categories holding 13 circles, a section each
        StandIn.idleUntil(() -> categories.getAdapter().getItemCount() == 6
                && circles.getAdapter().getItemCount() == 6 + 13 && categories.getChildCount() == 6, 10000);

        // The loop walks the rows that are laid out, not the adapter, which is why the wait above
        // also requires six attached children.
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = (TextView) categories.getChildAt(i).findViewById(R.id.tv_left_circle_name);
            if ("兴趣".equals(name.getText().toString())) name.performClick();
        }
        // 1 + 2 is one section heading plus that category's two circles, the same
        // heading-per-category count as the 6 + 13 above.
        StandIn.idleUntil(() -> circles.getAdapter().getItemCount() == 1 + 2, 10000);   // 摄影, 美食
    }
}
