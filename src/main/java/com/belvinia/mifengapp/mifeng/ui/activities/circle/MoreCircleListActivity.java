/*
 * Shows a four-column grid of recommended circle groups for one circle id and type passed in the
 * Intent, with pull-to-refresh and load-more paging. Both refresh and loadMore call the same API
 * with a FeedEvent tag and the cursor nextMark. One shared callback decides from that tag whether
 * to replace or append the data, then stores the server's next cursor. Refresh always restarts the
 * cursor at "0".
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.MoreRecommend;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Recommender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SubRecommenders;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.RecommendCirclesAdapter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更多圈子
 */
public class MoreCircleListActivity extends BaseMimiActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView circleRecycler;
    private RecommendCirclesAdapter circleAdapter;
    private List<SubRecommenders> subRecommenders = new ArrayList<>();
    private CircleApiClient circleService;
    private String circleId;
    private String circleType;
    /**
     * Paging cursor sent with each request. It is reset to "0" on refresh and replaced by the
     * server value after each parsed response.
     */
    private String nextMark="0";
    /**
     * Both extras are read back in initViews under the same keys.
     */
    public static void start(Context context, String nodeId, String circleType) {
        Intent intent = new Intent(context, MoreCircleListActivity.class);
        intent.putExtra("circle_id", nodeId);
        intent.putExtra("circle_type", circleType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_circle_list);
        initViews();

    }

    private void initViews() {
        circleId = getIntent().getStringExtra("circle_id");
        circleType = getIntent().getStringExtra("circle_type");
        circleService = HandlerRegistry.getInstance().getCircleApiClient();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smarRefresh);

        circleRecycler = (RecyclerView) findViewById(R.id.recyMoreCircle);

        circleAdapter = new RecommendCirclesAdapter(this, subRecommenders);
        circleAdapter.setItemClickListener(new RecommendCirclesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Circle circle) {
                CircleFeedsActivity.start(MoreCircleListActivity.this, circle == null ? FeedType.FRIEND : FeedType.CIRCLE, circle);
            }
        });
        circleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        circleRecycler.setAdapter(circleAdapter);
        initRefresh();
        // Loads the first page as soon as the views are set up, without waiting for a pull.
        refresh();
    }

    private void initRefresh() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
    }

    private void loadMore() {
        // Sends the cursor from the last response. It is not advanced here, so a failed page is
        // requested again with the same mark.
        circleService.loadCircleRecommendationV2(FeedEvent.LOAD_MORE, responseCallback, circleId, circleType, nextMark);
    }

    private void refresh() {
        nextMark = "0";
        circleService.loadCircleRecommendationV2(FeedEvent.REFRESH, responseCallback, circleId, circleType, nextMark);
    }


    /**
     * Shared by both request kinds. It reads the FeedEvent back from the request body under
     * "circleEvent" to tell them apart.
     */
    HttpProcessor.ResultCallback responseCallback = new HttpProcessor.ResultCallback() {

        @Override
        public void onResult(ApiRequest request, JsonResponse response) {
            Map<String, Object> body = (Map<String, Object>) request.getBody();
            FeedEvent circleEvent = (FeedEvent) body.get("circleEvent");
            // The matching indicator is stopped and load-more is re-enabled on every response,
            // success or not.
            if (circleEvent == FeedEvent.LOAD_MORE) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
            }
            refreshLayout.setEnableLoadMore(true);
            MoreRecommend moreRecommend = null;
            Recommender allRecommender = null;
            // A failed response or a parse error leaves allRecommender null, so the list, the
            // visibility and the cursor stay unchanged.
            if (response.isSuccess()) {
                try {
                    moreRecommend = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), MoreRecommend.class);
                    allRecommender = moreRecommend.getRecommender();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
            if (allRecommender != null) {
                List<SubRecommenders> tempSubRecommender = allRecommender.getSubRecommenders();
                // Load-more appends the new groups to the existing list. A null page adds nothing
                // but still refreshes the adapter.
                if (circleEvent == FeedEvent.LOAD_MORE) {
                    if (tempSubRecommender != null) {
                        subRecommenders.addAll(tempSubRecommender);
                    }
                    circleAdapter.setSubRecommenders(subRecommenders);
                    circleAdapter.notifyDataSetChanged();
                } else {
                    // A refresh that returns no group list shows a toast and returns before
                    // isAllData and nextMark are read, which keeps the old cursor.
                    if (tempSubRecommender == null) {
                        ToastHelper.showToast(getApplicationContext(), "获取失败，请稍后再试", Toast.LENGTH_SHORT);
                        circleAdapter.notifyDataSetChanged();
                        return;
                    }
                    subRecommenders.clear();
                    // The response list replaces the field, so later load-more pages are appended
                    // to it.
                    subRecommenders = tempSubRecommender;
                    circleAdapter.setSubRecommenders(subRecommenders);
                    circleAdapter.notifyDataSetChanged();
                    // An empty first page hides the whole refresh layout.
                    if (tempSubRecommender.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
                // When the server reports all data, load-more is switched off until the next
                // response turns it back on.
                if (moreRecommend.isAllData()) {
                    refreshLayout.setEnableLoadMore(false);
                }
                nextMark = moreRecommend.getNextMark();
            }
        }
    };
}
