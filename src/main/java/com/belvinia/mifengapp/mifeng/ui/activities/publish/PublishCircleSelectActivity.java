/*
 * Lets the user choose the circle to publish to, using a two-pane list with up to four right-hand
 * lists: recent, default, joined and subscribed. The left labels come from the publis_circle_type
 * array. The 最近 label is dropped when the profile holds no recent circles, and the valueMap keys
 * skip recent in the same case so positions and keys stay in step. onCreate registers with the
 * event bus and asks CircleApiClient for recent circles; the RespEventCircleRecent reply stores
 * them in the profile and rebuilds the lists. Each onResume also rebuilds from the profile, and
 * selecting an ordinary circle returns it as the activity result.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecentCircles;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleRecent;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleListItem;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PublishCircleSelectActivity extends BaseCircleSelectActivity {

    /**
     * Sends the recent-circles request whose answer is handled in onEvent.
     */
    private CircleApiClient presenter;

    /**
     * Added to valueMap only when non-empty.
     */
    List<Circle> recentCircles = new ArrayList<>();//最近
    /**
     * The synthetic friends entry comes first, then either the 公司/学校 placeholder or the profile's
     * company and school.
     */
    List<Circle> defaultCircles = new ArrayList<>(); //默认圈子：朋友圈、公司、学校
    List<Circle> joinedCircles = new ArrayList<>();
    List<Circle> subscribedCircles = new ArrayList<>();//订阅的圈子

    /**
     * Starts the picker for a result with request code 16; the context must be an Activity for the
     * cast to succeed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublishCircleSelectActivity.class);
        ((Activity) context).startActivityForResult(intent, 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the request is sent so the response event can reach onEvent;
        // onDestroy undoes it.
        EventBusHelper.register(this);
        presenter = HandlerRegistry.getInstance().getCircleApiClient();
        presenter.loadRecentCircles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCircles();
    }

    private void loadCircles() {
        // recent
        recentCircles.clear();
        List<Circle> cpRecentcircles = userService.getUserSettings().getProfile().getRecentCircles();
        if (cpRecentcircles != null) {
            recentCircles.addAll(cpRecentcircles);
        }

        // Left entries are rebuilt on every load because the presence of the recent entry can
        // change after the server reply.
        leftCircleTypes.clear();
        List<String> types = Arrays.asList(getResources().getStringArray(R.array.publis_circle_type));
        for (int i = 0; i < types.size(); i++) {
            LeftCircleType type = new LeftCircleType("" + i, types.get(i), "" + i, "");
            // For example, with an empty recent list the left pane starts at the next label, which
            // then sits at position 0.
            if (types.get(i).equals("最近") && recentCircles.size() == 0)
                continue;
            leftCircleTypes.add(type);
        }
        leftAdapter.notifyDataSetChanged();


        // Keys count up from 0 in insertion order; with recent circles they are 0 recent, 1
        // default, 2 joined, 3 subscribed, and without them default is 0, joined 1, subscribed 2.
        int valueMapIndex = 0;
        if (recentCircles.size() != 0) {
            valueMap.put(valueMapIndex++, recentCircles);
        }

        // 默认
        defaultCircles.clear();

        // The friends entry uses FRIEND's enum name as its id and the profile's friend count as
        // its join count.
        Circle friend = new Circle(FeedType.FRIEND.name(), "朋友圈");
        friend.setJoinCount(userService.getUserSettings().getProfile().getNumFriends());
        defaultCircles.add(friend);

        // The placeholder appears only when none of organization, school and company is set; its
        // ORGANIZATION id routes a tap to SetOrgActivity.
        if (userService.getUserSettings().getProfile().getAppOrganizationV2() == null
            && userService.getUserSettings().getProfile().getSchool() == null
            && userService.getUserSettings().getProfile().getCompany() == null) {
            Circle school = new Circle(FeedType.ORGANIZATION.name(), "公司/学校");
            defaultCircles.add(school);
        }

        if (userService.getUserSettings().getProfile().getCompany() != null) {
            defaultCircles.add(userService.getUserSettings().getProfile().getCompany());
        }
        if (userService.getUserSettings().getProfile().getSchool() != null) {
            defaultCircles.add(userService.getUserSettings().getProfile().getSchool());
        }

        valueMap.put(valueMapIndex++, defaultCircles);

        // 加入的圈子
        joinedCircles.clear();
        List<Circle> cpJoinedCircles = userService.getUserSettings().getProfile().getJoinedCircles();
        if (cpJoinedCircles != null) {
            joinedCircles.addAll(cpJoinedCircles);
        }
        valueMap.put(valueMapIndex++, joinedCircles);

        // 订阅的圈子
        subscribedCircles.clear();
        List<Circle> cpSubscribedCircles = userService.getUserSettings().getProfile().getSubscribedCircles();
        if (cpSubscribedCircles != null) {
            subscribedCircles.addAll(cpSubscribedCircles);
        }
        valueMap.put(valueMapIndex++, subscribedCircles);

        circles.clear();
        // selectedLeftIndex persists across loads; the recent reply resets it to 0 before calling
        // here.
        circles.addAll((Collection) valueMap.get(selectedLeftIndex));
        // An empty category shows emptyView in place of the list.
        rightContentList.setVisibility(circles.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(circles.isEmpty() ? View.VISIBLE : View.GONE);

        rightAdapter.notifyDataSetChanged();
        // The rebuilt left entries are new objects, so the current selection is marked again after
        // the rebuild.
        leftCircleTypes.get(selectedLeftIndex).setSelected(true);
    }

    @Override
    void onLeftCircleSelected(LeftCircleType type, int position) {
        List<Circle> circleList = (List<Circle>) valueMap.get(position);
        // An empty or missing list only toggles visibility; circles keeps its old content hidden
        // behind emptyView.
        if (circleList == null || circleList.size() <= 0) {
            rightContentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightContentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            circles.clear();
            circles.addAll(circleList);
            rightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    void onCircleSelected(Circle circle) {
        // The placeholder entry opens SetOrgActivity instead of being returned.
        if (circle.getId().equals(FeedType.ORGANIZATION.name())) {
            SetOrgActivity.launch(this, false);
        } else if (circle.getId().equals(FeedType.ORGANIZATION.name()) && userService.getUserSettings().getProfile().getAppOrganizationV2() == null) {
            showOrgDialog();
        } else {
            // 普通圈子的其他操作
            Intent intent = new Intent();
            // The result carries the chosen circle and forceUpdate, plus the toSelectorItem form
            // under chatCircle when the publish type is GROUPCHAT.
            intent.putExtra("circle", circle);
            intent.putExtra("forceUpdate", forceUpdate);
            if (publishType.equals("GROUPCHAT")) {
                intent.putExtra("chatCircle", toSelectorItem(circle));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to this activity
        // once it is destroyed.
        EventBusHelper.unregister(this);
    }


    public void onEvent(RespEventCircleRecent event) {

        RecentCircles result = event.getRecentCircles();
        // An absent or empty reply leaves the profile's recent list and the current view
        // untouched.
        if (result == null || result.getRecentCircles() == null || result.getRecentCircles().size() == 0)
            return;


        ArrayList<MobileCircle> recent = result.getRecentCircles();


        List<CircleListItem> items = new ArrayList<>();
        ArrayList<Circle> list = new ArrayList<>();
        // Each server MobileCircle is converted with Circle.parseCircle, keeping the server's
        // order.
        for (MobileCircle circle : recent) {
            Circle c = Circle.parseCircle(circle);
            items.add(new CircleListItem(c, CircleListItem.CircleItemStatus.NORMAL));
            list.add(c);
        }
        // Stored in the profile because loadCircles reads recent circles from there.
        userService.getUserSettings().getProfile().setRecentCircles(list);

        // Position 0 is the recent category once the recent list is non-empty.
        selectedLeftIndex = 0;
        loadCircles();
    }
}
