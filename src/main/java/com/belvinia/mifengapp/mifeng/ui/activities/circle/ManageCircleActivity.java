/*
 * Shows the user's circles in two parts: a four-column grid of home-page (top) circles that can be
 * reordered by long-press drag, and a list grouping the user's company and school, joined circles
 * and subscribed circles. onCreate builds both from the user profile through initViews, which
 * fills the top circles and the id map topCircleMap first and then hands that map to the list
 * adapter. The edit menu action toggles editMode on both adapters. On leaving edit mode it uploads
 * the grid order through the circle API client. Add and remove results arrive as
 * RespEventTopCircle events on the event bus, and each one updates the grid, the map and the
 * empty-state text together.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.ManageCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.ManageCircles;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventTopCircle;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.ManageCirclesAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.SubCircleManageAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.itemtouch.LongPressDragEnabler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理圈子页面
 */
public class ManageCircleActivity extends BaseMimiActivity implements RespEventTopCircle.Listener {

    /**
     * Starts false and is flipped only by the edit menu action. Its value is mirrored into the
     * title text, manageAdapter's expanded state and topCircleAdapter's selectable state.
     */
    private boolean editMode;
    private ManageCirclesAdapter manageAdapter;
    private ArrayList<ManageCircles> manageCircles = new ArrayList<>();
    private SubCircleManageAdapter topCircleAdapter;
    private TextView topCircleTitle;
    private TextView emptyText;
    private RecyclerView topCirclesRecycler;
    private RecyclerView manageRecycler;
    private CircleApiClient circleSortService;
    private Button manageMyCircleButton;
    /**
     * Id-to-circle map of the top circles, filled in initTopCircles and passed to manageAdapter
     * again after every change in onEvent.
     */
    private Map<String, Circle> topCircleMap = new HashMap<>();//圈子
    /**
     * Backing list of the grid; onEvent adds to and removes from it directly and then hands it
     * back to topCircleAdapter.
     */
    private List<Circle> topCircles;

    public static void start(Context context) {
        Intent intent = new Intent(context, ManageCircleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_circle);
        // Registered here and unregistered in onDestroy, so onEvent receives top-circle results
        // only while the activity exists.
        EventBusHelper.register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Gives the menu label: the done string while expanded, the edit string otherwise, tinted with
     * the primary color. The cast holds only if colorText returns a SpannableString.
     */
    private SpannableString buildEditActionTitle(boolean expanded) {
        String contentText;
        if (expanded) {
            contentText = getString(R.string.action_done);
        } else {
            contentText = getString(R.string.action_edit);
        }
        return (SpannableString) AppUtils.colorText(contentText, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_actions, menu);
        // manageAdapter must already exist here, so initViews has to run in onCreate first.
        menu.findItem(R.id.action_edit).setTitle(buildEditActionTitle(manageAdapter.isExpanded()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each tap toggles editMode. Going from edit to normal sends the current grid order before
        // the views are switched back; going into edit mode sends nothing.
        if (item.getItemId() == R.id.action_edit) {
            if (editMode) {
                editMode = false;
                if (topCircleAdapter != null && topCircleAdapter.getCircleIds().size() >= 2) {
                    //当前已排序圈子数量为>=2位
                    saveTopCircleOrder();
                }
            } else {
                editMode = true;
            }
            // The label, the title hint and both adapters are all set from the new editMode, so
            // they stay in step.
            item.setTitle(buildEditActionTitle(editMode));
            SpannableStringBuilder titleText = buildTitleText(editMode);
            topCircleTitle.setText(titleText);
            manageAdapter.setExpanded(editMode);
            topCircleAdapter.setSelectable(editMode);
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Order matters: initTopCircles runs before manageAdapter is created, so topCircleMap is
     * already filled when setCircleMap is called.
     */
    private void initViews() {
        manageMyCircleButton = (Button) findViewById(R.id.manage_my_circle_btn);
        manageRecycler = (RecyclerView) findViewById(R.id.recy_manage_circle);
        manageRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        List<Circle> subscribedCircles = userService.getUserSettings().getProfile().getSubscribedCircles();//用户关注的圈子
        List<Circle> joinedCircles = userService.getUserSettings().getProfile().getJoinedCircles();


        OrganizationV2 company = userService.getUserSettings().getProfile().getCompany();
        OrganizationV2 school = userService.getUserSettings().getProfile().getSchool();
        // Company first, then school, and either is skipped when absent. The list therefore holds
        // zero to two entries, and it also serves as the fallback set of top circles.
        List<Circle> joinedCompaniesAndSchools = new ArrayList<Circle>();
        if (company != null) {
            joinedCompaniesAndSchools.add(company);
        }
        if (school != null) {
            joinedCompaniesAndSchools.add(school);
        }
        initTopCircles(joinedCompaniesAndSchools);//用于排序的圈子
        manageCircles = new ArrayList<>();
        ManageCircles myCircle = new ManageCircles();
        myCircle.setCircles(joinedCompaniesAndSchools);
        myCircle.setType(ManageCircleType.MYCIRCLES.getTitle());
        ManageCircles joinCircles = new ManageCircles();
        joinCircles.setCircles(joinedCircles);
        joinCircles.setType(ManageCircleType.JOINCIRCLES.getTitle());
        ManageCircles subscribeCircles = new ManageCircles();
        subscribeCircles.setCircles(subscribedCircles);
        subscribeCircles.setType(ManageCircleType.SUBSCRIBEDCIRCLES.getTitle());
        // Sections are added in a fixed order: company and school, then joined circles, then
        // subscribed circles.
        manageCircles.add(myCircle);
        manageCircles.add(joinCircles);
        manageCircles.add(subscribeCircles);
        manageAdapter = new ManageCirclesAdapter(this, manageCircles);
        manageAdapter.setTypeListener(new ManageCirclesAdapter.OnManageTypeClickListener() {
            @Override
            public void onTypeClick(String circleType) {
                showCircleInfoDialog(circleType);
            }
        });
        manageAdapter.setCircleMap(topCircleMap);
        manageRecycler.setAdapter(manageAdapter);

        // Kept for saveTopCircleOrder.
        circleSortService = HandlerRegistry.getInstance().getCircleApiClient();
        manageMyCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindMoreCircleActivity.start(ManageCircleActivity.this);
            }
        });
    }

    /**
     * Uses the profile's top circles. When that list is null or empty it falls back to the joined
     * company and school, so a user with no saved top circles still sees those in the grid.
     */
    private void initTopCircles(List<Circle> joinedCircles) {
        topCircleTitle = (TextView) findViewById(R.id.tv_top_managecircle);
        emptyText = (TextView) findViewById(R.id.empty_text);
        SpannableStringBuilder titleText = buildTitleText(editMode);
        topCircleTitle.setText(titleText);
        topCirclesRecycler = (RecyclerView) findViewById(R.id.recy_top_circles);
        topCircles = userService.getUserSettings().getProfile().getTopCircles();
        if (topCircles == null || topCircles.size() == 0) {
            if (topCircles == null) {
                topCircles = new ArrayList<>();
            }
            if (joinedCircles != null && joinedCircles.size() > 0) {
                topCircles.addAll(joinedCircles);
            }
        }
        // The empty hint shows only when neither the profile nor the fallback gave any circle.
        emptyText.setVisibility(topCircles == null || topCircles.size() == 0 ? View.VISIBLE : View.GONE);
        // A later circle with a duplicate id replaces the earlier one in the map, while the list
        // keeps both.
        for (Circle circle : topCircles) {
            topCircleMap.put(circle.getId(), circle);
        }
        topCircleAdapter = new SubCircleManageAdapter(this, topCircles, editMode);
        topCircleAdapter.setListener(new SubCircleManageAdapter.SubCircleManageListener() {
            @Override
            public void onItemClick(Circle circle) {
                // A null circle opens the FRIEND feed instead of a circle feed.
                CircleFeedsActivity.start(ManageCircleActivity.this, circle == null ? FeedType.FRIEND : FeedType.CIRCLE, circle);
            }
        });
        // Four columns. The touch helper attached below turns on drag by long press for this grid.
        topCirclesRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        LongPressDragEnabler dragEnabler = new LongPressDragEnabler() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragEnabler);
        touchHelper.attachToRecyclerView(topCirclesRecycler);
        topCirclesRecycler.setAdapter(topCircleAdapter);
    }

    /**
     * The prefix "首页圈子" (4 chars) is always black. In edit mode the 10-char drag hint is appended
     * and colored c002D31, which gives spans 0–4 and 4–14.
     */
    private SpannableStringBuilder buildTitleText(boolean expand) {
        String contentText = "首页圈子";
        if (expand) {
            contentText += "（按住拖动调整排序）";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, "首页圈子".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (expand) {
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c002D31)), "首页圈子".length(), contentText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }


    @Override
    public void onEvent(RespEventTopCircle event) {
        // On success, status 105 or 106 updates the grid and the list, and any other status only
        // refreshes the empty hint. On failure an add is taken back out of topCircleMap and the
        // error message is shown as a toast.
        if (event.isSuc()) {
            Circle otherCircle = null;
            switch (event.getTopStatus()) {
                case 105: // 添加首页圈子
                    // The event's circle is added unless a top circle already has its id.
                    otherCircle = event.getCircle();
                    // Every top circle is compared, and any id match sets otherCircle to null for
                    // good. For example, with ids [a, b] an event for b leaves null, so nothing is
                    // added, while an event for c keeps the circle and appends it.
                    for (Circle topCircle : topCircles) {
                        otherCircle = (event.getCircle().getId().equals(topCircle.getId())) ? null : otherCircle;
                    }
                    if (otherCircle != null) {
                        topCircles.add(otherCircle);
                    }
                    topCircleAdapter.setCircles(topCircles);
                    manageAdapter.setCircleMap(topCircleMap);
                    manageAdapter.notifyDataSetChanged();
                    break;
                case 106: // 移除首页圈子
                    // Picks the last top circle whose id matches. With no match otherCircle stays
                    // null and remove finds nothing to drop, but the map entry for the id is still
                    // removed.
                    for (Circle topCircle : topCircles) {
                        otherCircle = topCircle.getId().equals(event.getCircle().getId()) ? topCircle : otherCircle;
                    }
                    topCircles.remove(otherCircle);
                    topCircleAdapter.setCircles(topCircles);
                    topCircleMap.remove(event.getCircle().getId());
                    manageAdapter.setCircleMap(topCircleMap);
                    manageAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            switch (event.getTopStatus()) {
                case 105:
                    // A failed add is taken back out of the map; a failed remove leaves the map as
                    // it is.
                    topCircleMap.remove(event.getCircle().getId());
                    break;
            }
            contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            manageAdapter.setCircleMap(topCircleMap);
            manageAdapter.notifyDataSetChanged();
        }
        // Recomputed after every event, since adds and removes can move the list between empty and
        // non-empty.
        emptyText.setVisibility(topCircles == null || topCircles.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 退出编辑时批量上传首页圈子的id，用于排序
     */
    private void saveTopCircleOrder() {
        // Sends the adapter's ids as the single array-style "cid[]" parameter. It runs only when
        // leaving edit mode with at least two ids.
        Map<String, Object> params = new HashMap<>();
        params.put("cid[]", topCircleAdapter.getCircleIds());
        circleSortService.updateTopCircle(params);
    }

    /**
     * Matches the tapped section type against the three ManageCircleType titles to pick the dialog
     * text and the analytics event. An unmatched title reports nothing and keeps the initial
     * strings.
     */
    private void showCircleInfoDialog(String title) {
        String descTitle = "";
        String descMessage = "";
        if (title.equals(ManageCircleType.MYCIRCLES.getTitle())) {
            descTitle = getString(R.string.dialog_manage_circle_my_title);
            descMessage = getString(R.string.dialog_manage_circle_my_message);
            EventReporter.reportV2Event(EventReporter.V2Event._DianJiQuanZiPangBianDeWenHao);
        } else if (title.equals(ManageCircleType.JOINCIRCLES.getTitle())) {
            descTitle = getString(R.string.dialog_manage_circle_join_title);
            descMessage = getString(R.string.dialog_manage_circle_join_message);
            EventReporter.reportV2Event(EventReporter.V2Event._DianJiJiaRuQuanZiDeWenHao);
        } else if (title.equals(ManageCircleType.SUBSCRIBEDCIRCLES.getTitle())) {
            descTitle = getString(R.string.dialog_manage_circle_sub_title);
            descMessage = getString(R.string.dialog_manage_circle_sub_message);
            EventReporter.reportV2Event(EventReporter.V2Event._DianJiWoGuanZhuDeQuanZi);
        }
        // The dialog has only a dismiss button, with no listener attached.
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, getEventBus());
        dialog.setTitle(descTitle)
                .setMessage(descMessage)
                .setNegativeButton(R.string.default_negative_button_text_only, null);
        dialog.show();
    }
}
