/*
 * Shows recommended circles: a vertical list of categories on the left and a three-column grid on
 * the right, where groups of circles sit under header cards. loadInitialData asks for the
 * categories, and they arrive through the event bus in onEvent. Circles are fetched per selected
 * category through CircleApiClient with responseCallback. That callback reads the load kind and
 * category back from the request body and passes the parsed response to handleRecommendation.
 * handleRecommendation rebuilds pageList and headModels, the group and header data shared with
 * headerAdapter, then pushes them to the adapter. nextMark carries the server's paging cursor from
 * each response to the next load-more request.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendHeadModel;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Recommender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SubCircle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SubRecommenders;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventGetCircleCategory;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CircleRecommendationResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.LeftCircleTypeAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleRecommendAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taro.headerrecycle.layoutmanager.HeaderGridLayoutManager;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FindMoreCircleActivity extends BaseMimiActivity implements RespEventGetCircleCategory.Listener{

    private SmartRefreshLayout refreshLayout;
    private CircleApiClient circleService;
    private RecyclerView categoryList;
    private RecyclerView circleList;
    private LinearLayout container;
    private List<LeftCircleType> categories = new ArrayList<>();
    private LeftCircleTypeAdapter categoryAdapter;
    private CircleRecommendAdapter headAdapter;
    /**
     * Takes groups from pageList (one SubCircle list per group) and headers from headModels (keyed
     * by group index); headAdapter renders both.
     */
    private com.taro.headerrecycle.adapter.HeaderRecycleAdapter<SubCircle, RecommendHeadModel> headerAdapter;
    /**
     * Key into recommenderCache, built from category id plus type, or "CUSTOM" for the initial
     * view.
     */
    private String selectedCategoryKey = "";
    private LeftCircleType selectedCategory;
    private EmptyView emptyView;
    /**
     * Paging cursor sent with each request. It is reset to "0" on refresh and replaced by each
     * successful response's next mark.
     */
    private String nextMark = "0";
    /**
     * Stores the first Recommender seen for each category key; later responses for the same key do
     * not replace it.
     */
    private HashMap<String, Object> recommenderCache = new HashMap<>();
    /**
     * Set false by grouped responses and by an empty flat load-more page. It decides whether a
     * flat load-more empties pageList before adding the accumulated group.
     */
    private boolean hasMore;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FindMoreCircleActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_find_more_circle);
        initViews();
        loadInitialData();
    }

    private void initViews() {
        // Registration lets onEvent receive the category list; it is paired with unregister in
        // onDestroy.
        EventBusHelper.register(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container= (LinearLayout) findViewById(R.id.container);
        categoryList= (RecyclerView) findViewById(R.id.left_circle_lv);
        circleList= (RecyclerView) findViewById(R.id.right_content_lv);
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        emptyView= (EmptyView) findViewById(R.id.empty);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        categoryAdapter = new LeftCircleTypeAdapter(this, categories);
        categoryAdapter.setListener(new LeftCircleTypeAdapter.OnLeftCircleTypeClickListener() {
            @Override
            public void onItemClick(LeftCircleType data, int position) {
                // The key concatenates id and type, so id "12" with type "TAG" gives "12TAG".
                selectedCategoryKey = data.getId() + data.getType();
                selectedCategory = data;
                refreshCircles();
            }
        });
        categoryList.setAdapter(categoryAdapter);
        addSearchHeader();
        emptyView.setEmptyTitle(getString(R.string.empty_circle_text));
        emptyView.setEmptyBackgroundResource();
        setupRefresh();

        headAdapter = new CircleRecommendAdapter();
        headAdapter.setListener(new CircleRecommendAdapter.RecommendListener() {
            @Override
            public void onMoreClick(RecommendHeadModel model) {
                MoreCircleListActivity.start(FindMoreCircleActivity.this,model.getId(), model.getType());
            }

            @Override
            public void onItemClick(Circle data) {
                // A null circle opens the friend feed; otherwise the feed of that circle opens.
                CircleFeedsActivity.start(FindMoreCircleActivity.this, data == null ? FeedType.FRIEND : FeedType.CIRCLE, data);
            }
        });
        // pageList and headModels are passed as the objects current at this point.
        // handleRecommendation later reassigns pageList, so it pushes the current objects through
        // setGroupList and setHeaderMap each time.
        headerAdapter = new com.taro.headerrecycle.adapter.HeaderRecycleAdapter<SubCircle, RecommendHeadModel>(this, headAdapter, pageList, headModels);
        // The grid layout manager takes headerAdapter so it can place the headers and items of
        // each group across three columns.
        circleList.setLayoutManager(new HeaderGridLayoutManager(this, 3, headerAdapter));
        circleList.setAdapter(headerAdapter);
    }


    private void addSearchHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_header, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCircleActivity.launch(FindMoreCircleActivity.this, null);
            }
        });
        // Index 0 puts the search header before the other children of container.
        container.addView(view, 0);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshCircles();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreCircles();
            }
        });
    }

    private void loadInitialData() {
        circleService =  HandlerRegistry.getInstance().getCircleApiClient();
        // The categories come back asynchronously through onEvent, not through responseCallback.
        circleService.loadRecommendationCategories();
        // The default selection is "CUSTOM" with an empty id and hasChildren set. It must exist
        // before refreshCircles, which reads selectedCategory, and it stays until a category is
        // tapped.
        selectedCategoryKey = "CUSTOM";
        selectedCategory = new LeftCircleType();
        selectedCategory.setId("");
        selectedCategory.setType("CUSTOM");
        selectedCategory.setHasChildren(true);
        refreshCircles();

    }

    private void refreshCircles() {
        // Resetting to "0" makes a refresh load the first page, whatever cursor a previous
        // load-more left.
        nextMark = "0";
        circleService.loadRecommendationCircles(FeedEvent.REFRESH, selectedCategory.getId(), selectedCategory.getType(), selectedCategory, nextMark, responseCallback);
    }

    private void loadMoreCircles() {
        // Uses the cursor stored by the last handled response.
        circleService.loadRecommendationCircles(FeedEvent.LOAD_MORE, selectedCategory.getId(), selectedCategory.getType(), selectedCategory, nextMark, responseCallback);
    }

    HttpProcessor.ResultCallback responseCallback = new HttpProcessor.ResultCallback() {
        @Override
        public void onResult(ApiRequest request, JsonResponse response) {
            // The body is read back for "circleEvent" and "leftCircleType", which tell the kind of
            // load and the category the request was made for, even if the selection has changed
            // since.
            Map<String, Object> body = (Map<String, Object>) request.getBody();
            FeedEvent event = (FeedEvent) body.get("circleEvent");
            LeftCircleType leftCircleType = (LeftCircleType) body.get("leftCircleType");
            // Stops only the spinner that matches the kind of load.
            if (event == FeedEvent.LOAD_MORE) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
            }
            // Load-more is re-enabled for every response, failures included; handleRecommendation
            // may disable it again.
            refreshLayout.setEnableLoadMore(true);
            if (response.isSuccess()) {
                try {
                    // A parse failure is printed and leaves the lists and nextMark unchanged.
                    CircleRecommendationResp circleRecommendationResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), CircleRecommendationResp.class);
                    if (circleRecommendationResp != null) {
                        handleRecommendation(event, circleRecommendationResp, leftCircleType);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Groups shown by headerAdapter, one list of circles per header.
     */
    LinkedList<List<SubCircle>> pageList = new LinkedList<>();
    /**
     * Header per group index, kept in insertion order.
     */
    LinkedHashMap<Integer, RecommendHeadModel> headModels = new LinkedHashMap<>();
    /**
     * Accumulated circles for responses whose entries have no nested lists; load-more pages are
     * appended here.
     */
    List<SubCircle> subCircles=new ArrayList<>();
    /**
     * Handles two response shapes. If the first sub-recommender has its own list, each
     * sub-recommender becomes a group with its own header. Otherwise all entries are parsed as
     * circles into one group under a header built from the recommender.
     */
    private void handleRecommendation(FeedEvent event, CircleRecommendationResp circleRecommendationResp, LeftCircleType leftCircleType) {
        Recommender recommender = circleRecommendationResp.getRecommender();
        LinkedList<List<SubCircle>> marasonPageList = new LinkedList<>();
        LinkedHashMap<Integer, RecommendHeadModel> marathonHeadModels = new LinkedHashMap<>();
        Recommender sensoredRecommender = (Recommender) recommenderCache.get(selectedCategoryKey);
        if (sensoredRecommender == null) {
            recommenderCache.put(selectedCategoryKey, recommender);
        }
        List<SubRecommenders> subRecommenderses = new ArrayList<>();
        if (recommender != null) {
            subRecommenderses = recommender.getSubRecommenders();
        }
        // A refresh clears the shared state first. A load-more keeps it, so new headers are
        // numbered after the existing ones.
        if (event != FeedEvent.LOAD_MORE) {
            headModels.clear();
            pageList.clear();
            subCircles.clear();

        }
        // Number of headers before this page; for example, 3 existing groups make the new groups
        // take keys 3, 4 and so on.
        int originalCircleSize = headModels.size();
        if (subRecommenderses != null && subRecommenderses.size() > 0) {
            if (subRecommenderses.get(0)!=null&&subRecommenderses.get(0).getSubRecommenders()!=null) {
                hasMore=false;
                for (int i = 0; i < subRecommenderses.size(); i++) {
                    marasonPageList.add(subRecommenderses.get(i).getSubRecommenders());
                    RecommendHeadModel model = RecommendHeadModel.parse(subRecommenderses.get(i));
                    // Keys are offset only when the response's category has the same id as the
                    // current selection; otherwise they start at 0 and overwrite existing keys.
                    if (event == FeedEvent.LOAD_MORE && selectedCategory.getId().equals(leftCircleType.getId())) { // 分页
                        headModels.put(originalCircleSize + i, model);
                    } else {
                        headModels.put(i, model);
                    }
                }
            }else{
                // This local list shadows the field; this.subCircles is the accumulated one.
                List<SubCircle> subCircles = SubCircle.parseList(subRecommenderses);
                if(event==FeedEvent.LOAD_MORE){
                     // An empty page sets hasMore to false, and a non-empty page sets it to true.
                     this.hasMore=subCircles.size() == 0 ? false : true;
                    this.subCircles.addAll(subCircles);
                }else{
                    this.subCircles.clear();
                    // On refresh the field now refers to the freshly parsed list.
                    this.subCircles=subCircles;
                }
                marasonPageList.add(this.subCircles);
                RecommendHeadModel model = RecommendHeadModel.parseModel(recommender);
                // The flat shape always ends with exactly one header, at key 0.
                headModels.clear();
                headModels.put(0,model);
            }
        }

        if (event == FeedEvent.LOAD_MORE) {
            // A flat load-more that brought data empties pageList first. marasonPageList already
            // holds the whole accumulated list as its single group, so that group is not added
            // twice.
            if(hasMore&&subRecommenderses != null&&subRecommenderses.size() != 0){
                pageList.clear();
            }
            // For grouped load-more pages, the new groups are appended after the existing ones.
            pageList.addAll(marasonPageList);
        } else {
            // A refresh replaces the reference; the adapter picks up the new list through
            // setGroupList below.
            pageList=marasonPageList;
        }
        // Runs after the setEnableLoadMore(true) in the callback, so the server's all-data flag wins
        // for this response.
        if (circleRecommendationResp.isAllData()) {
            refreshLayout.setEnableLoadMore(false);
        }
        nextMark = circleRecommendationResp.getNextMark();
        // With no groups, only visibility changes and the adapter keeps its previous data.
        if (pageList.size()==0) {
            circleList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            circleList.setVisibility(View.VISIBLE);
            headerAdapter.setGroupList(pageList);
            headerAdapter.setHeaderMap(headModels);
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(RespEventGetCircleCategory respEventGetCircleCategory) {
        if (respEventGetCircleCategory.isSuc()) {
            categories.clear();
            categories.addAll(respEventGetCircleCategory.getCategorys());
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }
}
