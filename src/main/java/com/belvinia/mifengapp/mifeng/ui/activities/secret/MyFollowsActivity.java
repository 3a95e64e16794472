/*
 * Lists the users the current user follows, with refresh, load-more and live removal of entries.
 * Each onResume calls autoRefresh, whose listener calls refresh for the first page. loadMore sends
 * the minTime and maxTime window from the last reply, and responseListener merges the new Follow
 * items into the follows list the adapter shows. A follow observer, registered in onCreate and
 * removed in onDestroy, drops a user from the list when a change event reports the ENABLE status.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FollowObserver;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;
import com.belvinia.mifengapp.mifeng.network.domain.MyFollowsResp;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.FollowAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.Follow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFollowsActivity extends BaseMimiActivity {
    private XListView listView;
    private FollowAdapter adapter;
    private EmptyView emptyView;
    /**
     * Set from each parsed reply; when true, load-more is switched off.
     */
    private boolean allDataLoaded;
    private List<Follow> follows = new ArrayList<Follow>();
    /**
     * maxTime and minTime hold the time window of the last page; loadMore sends them back to get
     * the next page, while refresh sends 0 for both.
     */
    private long maxTime = 0l;

    private long minTime = 0l;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyFollowsActivity.class);
        intent.putExtras(new Bundle());
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secret);
        initViews();

        // Registered once here and removed in onDestroy, so the observer lives exactly as long as
        // the activity.
        HandlerRegistry.getInstance().getFollowHandler().addObserver(followObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HandlerRegistry.getInstance().getFollowHandler().deleteObserver(followObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, which also covers its first display, since
        // initViews starts no refresh.
        listView.autoRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContentView(R.layout.activity_my_secret);
        // The onResume that follows a new intent triggers the reload.
        initViews();
    }

    private void initViews() {
        FeedType myFollows = FeedType.MY_SECRET;
        listView = (XListView) findViewById(R.id.list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle("您还没有关注任何人哦");
        adapter = new FollowAdapter(this, myFollows);
        adapter.setFollows(follows);
        listView.setAdapter(adapter);
        setupListListeners();
    }


    protected void setupListListeners() {

        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            /**
             * 加载更多
             */
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    public void refresh() {
        HandlerRegistry.getInstance().getFollowHandler().loadFollows(FeedEvent.REFRESH, 0, 0, responseListener);
    }

    protected void loadMore() {
        HandlerRegistry.getInstance().getFollowHandler().loadFollows(FeedEvent.LOAD_MORE, minTime, maxTime, responseListener);
    }

    private HttpProcessor.ResultCallback responseListener = new HttpProcessor.ResultCallback() {

        @Override
        public void onResult(ApiRequest req, JsonResponse resp) {
            Map params = (Map) req.getBody();
            // The gesture this reply answers is read from the request body map under
            // KEY_FEED_TYPE.
            FeedEvent feedEvent = (FeedEvent) params.get("KEY_FEED_TYPE");
            MyFollowsResp result = null;
            List<Follow> itemFollows = null;

            //数据解析
            if (resp.isSuccess()) {
                try {
                    result = AppFacade.instance().getJacksonMapper().fromJson(resp.getJsonData().toString(), MyFollowsResp.class);
                    allDataLoaded = result.isAllData();
                    maxTime = result.getMaxTime();
                    minTime = result.getMinTime();
                    itemFollows = result.getFollowUsers();
                    // Load-more follows isAllData on each parsed reply; a failed parse leaves the
                    // previous setting in place.
                    if (allDataLoaded) {
                        listView.setLoadMoreEnabled(false);
                    } else {
                        listView.setLoadMoreEnabled(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (feedEvent == FeedEvent.REFRESH) {
                //下拉刷新
                listView.stopRefresh(false);
                // On a failed refresh the old items stay and a toast reports the failure.
                if (itemFollows == null) {
                    ToastHelper.showToast(getApplicationContext(), "获取失败，请稍后再试", Toast.LENGTH_SHORT);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // A refresh clears the list before the merge below refills it with the first page.
                follows.clear();

                if (itemFollows.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                } else {

                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                //上拉刷新
                listView.stopLoadMore();
            }

            // A failed load-more stops here and leaves the list unchanged.
            if (follows == null || itemFollows == null || adapter == null) {
                return;
            }

            // An item is added only when contains finds no equal one, so a page that overlaps what
            // is shown adds only the new users.
            for (Follow item : itemFollows) {
                if (!follows.contains(item)) {
                    follows.add(item);
                }
            }
            adapter.setFollows(follows);
            adapter.notifyDataSetChanged();
        }
    };
    private FollowObserver followObserver = new FollowObserver() {
        @Override
        protected void onChangeSuess(FollowChangeEvent event) {
            if (adapter == null || event == null) {
                return;
            }

            String changedUserId = event.getUserId();
            ButtonStatusEnum statusEnum = event.getNewStatus();
            // Only a change whose new status is ENABLE removes the user; any other status is
            // ignored.
            if (statusEnum == null || statusEnum != ButtonStatusEnum.ENABLE) {
                return;
            }

            // The scan runs through the whole list, so a duplicate user id resolves to its last
            // position; e.g. for ids [a, b, c] and an event for b, index is 1 and the list becomes
            // [a, c].
            int position = 0, index = -1;
            for (Follow follow : follows) {
                if (follow.getUserId().equals(changedUserId)) {
                    index = position;
                }
                position++;
            }

            if (index != -1) {
                follows.remove(index);
                adapter.setFollows(follows);
                adapter.notifyDataSetChanged();

                // The empty state follows the adapter count after the removal, so removing the
                // last user shows the empty view.
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
