/*
 * Second onboarding step that lists circles of the chosen type, lets the user follow or unfollow
 * them, and saves the followed set before opening NavigationActivity. The views are built only
 * when RespEventLoadFollowCircles arrives after onCreate's load request, because setupViews and
 * the hexagon row read that event's names and circle lists. subscribedIds changes only when a
 * subscribe or unsubscribe response reports success. A handler loop scrolls the horizontal grid
 * back and forth until onDestroy removes it.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.FindCircle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadFollowCircles;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.FindCircleAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.HexagonView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class FindCircleActivity2 extends BaseMimiActivity
        implements
        RespEventLoadFollowCircles.Listener,
        RespEventSubscribeCircle.Listener,
        RespEventUnSubscribeCircle.Listener,
        CircleSelectListener,
        HexagonView.HexagonClickListener {

    private TextView selectedNumText;
    private TextView hotNumText;
    private RecyclerView circleRecycler;
    private FindCircleAdapter circleAdapter;
    private HexagonView selectedHexagon;
    private RespEventLoadFollowCircles followCircles;
    private LinearLayout topLayout;

    private FindCircle circleType;
    private LinearLayout.LayoutParams hexagonLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    private CircleApiClient followManager;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Ids of followed circles. They are seeded from the profile in setupViews, changed by
     * successful subscribe and unsubscribe responses, and handed to the adapter after each change.
     */
    private List<String> subscribedIds = new ArrayList<>();
    private List<String> cachedIds = new ArrayList<>();
    ArrayList<FindCircle> circleList;

    /**
     * Auto-scroll state. Each tick moves scrollStep * scrollDirection pixels (2 px right or left)
     * every scrollDelay ms (30), about 67 px per second. scrollTicks counts ticks since the last
     * return to the start.
     */
    long scrollTicks = 0;
    int scrollDirection = 1;
    int scrollStep = 2;
    int scrollDelay = 30;

    boolean autoScrolling = true;
    /**
     * The done button needs at least this many followed ids before it moves on.
     */
    private int minSelectedCount = 1;
    /**
     * The handler uses the looper of the thread that builds the activity, which is the main
     * thread, so autoScrollTask runs on the UI thread.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Each run scrolls once and reposts itself while autoScrolling is true. The direct run() call
     * in setupViews starts the chain.
     */
    Runnable autoScrollTask = new Runnable() {
        public void run() {
            scrollTicks ++;
            circleRecycler.scrollBy(scrollStep * scrollDirection, 0);
            if(autoScrolling){
                scrollHandler.postDelayed(autoScrollTask, scrollDelay);
            }
        }
    };

    /**
     * Both extras travel as Serializable, so the list is passed as an ArrayList and read back with
     * getSerializableExtra.
     */
    public static void start(Context context, FindCircle circleType, ArrayList<FindCircle> circleList) {
        Intent intent = new Intent(context, FindCircleActivity2.class);
        intent.putExtra("extra_circle_type", circleType);
        intent.putExtra("extra_circle_list", circleList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_circle2);
        // The activity registers before requesting the load so that the RespEventLoadFollowCircles
        // response reaches onEvent.
        EventBusHelper.register(this);
        circleType = (FindCircle) getIntent().getSerializableExtra("extra_circle_type");
        circleList = (ArrayList<FindCircle>) getIntent().getSerializableExtra("extra_circle_list");
        followManager = HandlerRegistry.getInstance().getCircleApiClient();
        followManager.loadFollowCircles();
    }

    private void setupViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_circle_top);
        selectedNumText = (TextView) findViewById(R.id.tv_selected_num);
        hotNumText = (TextView) findViewById(R.id.tv_find_hot_num);
        circleRecycler = (RecyclerView) findViewById(R.id.recycle);
        // The grid has three rows laid out horizontally. onScrolled sizes its position arrays to
        // match these three spans.
        gridLayoutManager = new StaggeredGridLayoutManager(3
                , StaggeredGridLayoutManager.HORIZONTAL);
        circleRecycler.setLayoutManager(gridLayoutManager);
        circleAdapter = new FindCircleAdapter(this, this);
        // subscribedIds is seeded from the saved profile, skipping null entries, so circles that
        // are already followed show as followed.
        List<Circle> circles = AppFacade.instance().getUserService().getUserSettings().getProfile().getSubscribedCircles();
        if (circles != null) {
            for (Circle circle : circles) {
                if (circle != null) {
                    subscribedIds.add(circle.getId());
                }
            }
        }
        circleAdapter.setFollowedIds(subscribedIds);
        circleRecycler.setAdapter(circleAdapter);

        selectedNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With minSelectedCount at 1, an empty follow list shows a toast instead of moving
                // on.
                if(subscribedIds.size() >= minSelectedCount) {
                    appFacade.getCommonStorage().setSkipFollowCircleActivity(true);
                    followManager.loadMainGuide();

                    if(appFacade.getCommonStorage().isNewUser()){
                        EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CIRCLE_DONE);
                    }

                    // This local list shadows the followCircles field, and it is the list that
                    // gets saved into the profile.
                    List<Circle> followCircles = circleAdapter.getFollowedCircles();
                    OrganizationV2 existOrg = appFacade.getUserService().getMyOrganizationV2();
                    // The user's own organization circle is dropped from the saved list. The loop
                    // breaks right after remove, so the for-each iterator is never advanced over
                    // the changed list.
                    if (existOrg != null) {
                        for (Circle circle : followCircles) {
                            if (circle.getId().equals(existOrg.getId())) {
                                followCircles.remove(circle);
                                break;
                            }
                        }
                    }

                    // The trimmed list replaces the profile's subscribed circles and is persisted
                    // before NavigationActivity opens with load type 0.
                    userService.getUserSettings().getProfile().setSubscribedCircles(followCircles);
                    userService.persistentUserSettings();
                    NavigationActivity.startWithLoadType(FindCircleActivity2.this, 0);
                    finish();
                } else {
                    contextHelper.showToast(R.string.toast_min_selected_num, Toast.LENGTH_LONG);
                }
            }
        });

        // This call needs followCircles to be set, which onEvent does just before it calls
        // setupViews.
        setupIndustryHexagons();
        autoScrollTask.run();
    }

    private void setupIndustryHexagons() {
        // The loop creates one hexagon per industry name, each 180 px square and added with the
        // weighted hexagonLayoutParams.
        for (int i = 0; i < followCircles.getIndustryNames().size(); i++) {
            HexagonView hexagon = new HexagonView(this);
            hexagon.setText(followCircles.getIndustryNames().get(i));
            hexagon.setShowText(true);
            hexagon.setBorderEnabled(false);
            topLayout.addView(hexagon, hexagonLayoutParams);
            ViewGroup.LayoutParams params = hexagon.getLayoutParams();
            params.width = 180;
            params.height = params.width;
            hexagon.setColorResource(R.color.blank_find_circle_unselect);
            hexagon.setLayoutParams(params);

            // The match is by substring. The hexagon whose name contains the chosen type's name
            // starts selected, gets its icon and fills the adapter with that index's circles. If
            // several names match, the last one wins.
            if (followCircles.getIndustryNames().get(i).contains(circleType.getName())) {
                selectedHexagon = hexagon;
                selectedHexagon.setImageResource(circleType.getCircleImg());
                circleAdapter.setData(followCircles.getIndustryNames(), followCircles.getCircles(), i);
                String hotSuffix = getHotSuffix(circleType.getName());
                // The text is the size of that index's circle list followed by the suffix from
                // getHotSuffix, so an empty list shows 0.
                hotNumText.setText((followCircles.getCircles().get(i).isEmpty() ? 0
                        : followCircles.getCircles().get(i).size()) + hotSuffix);
            }
            // The index is copied into a final so that each listener keeps its own position.
            final int position = i;
            hexagon.setOnHexagonClickListener(new HexagonView.HexagonClickListener() {
                int index = position;

                @Override
                public void onClick(View v) {
                    HexagonView current = (HexagonView) v;
                    if (selectedHexagon != null) {
                        // Only one hexagon shows an icon at a time: the previous selection's image
                        // is cleared before the tapped one gets its icon.
                        selectedHexagon.setImageDrawable(null);
                    }
                    // The icon comes from circleList at the same index as the industry name. The
                    // two lists must therefore be in matching order, and circleList needs at least
                    // as many entries as there are names.
                    current.setImageResource(circleList.get(index).getCircleImg());
                    selectedHexagon = current;
                    circleAdapter.setData(followCircles.getIndustryNames(),followCircles.getCircles(), index);
                    String hotSuffix = getHotSuffix(followCircles.getIndustryNames().get(index));
                    hotNumText.setText((followCircles.getCircles().get(index).isEmpty() ? 0
                            : followCircles.getCircles().get(index).size()) + hotSuffix);
                }
            });
        }

        circleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each array has one slot per span of the three-span grid.
                int[] lastVisibleItemPosition = new int[3];
                int[] firstVisibleItemPosition = new int[3];
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPosition);
                firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPositions(firstVisibleItemPosition);

                int totalCount = circleRecycler.getAdapter().getItemCount();

                // reverse the auto scroll at either end of the list
                if(containsPosition(totalCount -1, lastVisibleItemPosition)){
                    scrollDirection = -1;
                }

                // The scrollTicks > 3 check ignores the start position during the first ticks
                // after a reset. Once it passes, the count restarts at 0 and scrolling runs
                // forward again.
                if(containsPosition(0, firstVisibleItemPosition) && scrollTicks > 3){
                    scrollTicks = 0;
                    scrollDirection = 1;
                }
            }
        });
    }

    /**
     * Linear search over the per-span positions. It returns true if any span reports the given
     * adapter position.
     */
    private boolean containsPosition(int position, int[] positions){
        boolean result = false;
        for(int i : positions){
            if(i == position){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Matches a name that contains a category name; any unknown name falls back to the first suffix.
     */
    private String getHotSuffix(String industry) {
        // The two arrays pair by index. Order matters because the first category found inside the
        // argument decides the suffix.
        String[] industries = {"同行", "同事", "校友", "情感", "兴趣"};
        String[] suffixes = {"个热门行业", "个热门公司", "个热门高校",
                "个热门情感", "个热门兴趣圈子"};

        for (int i = 0; i < industries.length; i++) {
            if (industry.contains(industries[i])) {
                return suffixes[i];
            }
        }
        return suffixes[0];
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCircleSelected(Circle circle) {
        // Toggles by current membership: a known id is unsubscribed and an unknown one subscribed.
        // subscribedIds itself waits for the response event.
        String circleId = circle.getId();
        if (!subscribedIds.contains(circleId)) {
            followManager.subscribeCircle(this, circleId);
        } else {
            followManager.unsubscribeCircle(this, circleId);
        }
    }

    @Override
    public void onEvent(RespEventSubscribeCircle event) {
        if (!event.isSuc()) {
            // An empty or missing server message is replaced by a fixed fallback text.
            String errMsg = TextUtils.isEmpty(event.getErrMsg()) ? "操作失败，请重试" : event.getErrMsg();
            contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
        } else {
            // The id is added only on success, and then the adapter receives the updated id list.
            subscribedIds.add(event.getCircleId());
            refreshCircleList();
        }
    }

    @Override
    public void onEvent(RespEventUnSubscribeCircle event) {
        if (!event.isSuc()) {
            String errMsg = TextUtils.isEmpty(event.getErrMsg()) ? "操作失败，请重试" : event.getErrMsg();
            contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
        } else {
            // List.remove(Object) removes only the first occurrence of the id.
            subscribedIds.remove(event.getCircleId());
            refreshCircleList();
        }
    }

    @Override
    public void onEvent(RespEventLoadFollowCircles event) {
        // The event is stored before setupViews runs, because the hexagon row and the adapter data
        // both read it.
        followCircles = event;
        setupViews();
    }

    private void refreshCircleList() {
        circleAdapter.setFollowedIds(subscribedIds);
        // Updates the adapter's followed marks and asks for the options menu to be rebuilt.
        invalidateOptionsMenu();
    }

    @Override
    protected void bindBackListener() {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the done button is the only way forward.
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The follow-circle and main-guide data are reloaded through CircleApiClient and the bus
        // listener is removed. Pending autoScrollTask posts are then cancelled, which ends the
        // scroll loop.
        followManager.reloadFollowCircles();
        followManager.reloadMainGuide();
        EventBusHelper.unregister(this);

        scrollHandler.removeCallbacks(autoScrollTask);
    }

}
