/*
 * Shows a paged list of guidance entries for the source id passed in the intent, reusing the
 * my-secret layout and the secret card adapter. Pull-to-refresh and load-more on the XListView
 * call refresh and loadMore, which request a page through the feed request handler with the
 * pageMark cursor. responseListener parses the GuidanceResp, wraps each guidance as a feed item,
 * and either replaces or extends the feeds list the adapter shows. The card listener applies tag
 * clicks and like and dislike results to that same adapter.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.ItemGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.GuidanceResp;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuidanceListActivity extends BaseMimiActivity {
    /**
     * createIntent stores the id under this key and onCreate reads it back; both use this one
     * static field, so they always agree.
     */
    private static String extraKey;
    private XListView listView;
    private SecretCardAdapter adapter;
    private FeedType feedType;
    private EmptyView emptyView;
    private String sourceId;

    /**
     * The list handed to the adapter; a refresh replaces it and a load-more appends to it.
     */
    private List<Feed> feeds = new ArrayList<Feed>();
    /**
     * Paging cursor: "0" asks for the first page, each reply supplies the next value, and a null
     * value ends paging.
     */
    private String pageMark = "0";

    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, GuidanceListActivity.class);
        intent.putExtras(new Bundle());
        intent.putExtra(extraKey, id);
        return intent;
    }

    public static void start(Context context, String id) {
        context.startActivity(createIntent(context, id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secret);

        sourceId = getIntent().getStringExtra(extraKey);

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-inflates the layout and rebuilds the adapter over the same feeds list, after which
        // initViews starts a refresh; sourceId keeps the value it got in onCreate.
        setContentView(R.layout.activity_my_secret);
        initViews();
    }

    private void initViews() {
        // The adapter and cards are set up as MY_SECRET, while responseListener builds the items
        // themselves as SUBJECT feeds.
        feedType = FeedType.MY_SECRET;
        listView = (XListView) findViewById(R.id.list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyTitle("还没有发布过秘密哦");
        adapter = new SecretCardAdapter(this, feedType, createCardListener());
        adapter.setFeeds(feeds);
        listView.setAdapter(adapter);
        setupListListeners();
        // Kept after setupListListeners so the refresh and load-more listeners are attached first.
        listView.autoRefresh();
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
        // Resetting the cursor makes the request fetch the first page.
        this.pageMark = "0";
        HandlerRegistry.getInstance().getFeedRequestHandler().loadPagedGuidances(sourceId, FeedEvent.REFRESH, pageMark, responseListener);

    }

    public void loadMore() {
        // Sends the pageMark from the last reply, so the next page follows the one already shown.
        HandlerRegistry.getInstance().getFeedRequestHandler().loadPagedGuidances(sourceId, FeedEvent.LOAD_MORE, pageMark, responseListener);

    }


    public HttpProcessor.ResultCallback responseListener = new HttpProcessor.ResultCallback() {

        @Override
        public void onResult(ApiRequest req, JsonResponse resp) {
            // The request body is read as a map whose feedEvent entry tells whether this reply
            // answers a refresh or a load-more.
            Map params = (Map) req.getBody();
            FeedEvent feedEvent = (FeedEvent) params.get("feedEvent");

            // The spinner for the matching gesture stops before parsing, so it also stops when the
            // request failed.
            if (feedEvent == FeedEvent.LOAD_MORE) {
                //上拉刷新
                listView.stopLoadMore();
            } else {
                //下拉刷新
                listView.stopRefresh(true);
            }
            // Load-more is turned back on for every reply and turned off below only when a parsed
            // page has no pageMark.
            listView.setLoadMoreEnabled(true);

            GuidanceResp result = null;
            List<Feed> itemFeeds = null;

            //数据解析
            if (resp.isSuccess()) {
                try {
                    result = AppFacade.instance().getJacksonMapper().fromJson(resp.getJsonData().toString(), GuidanceResp.class);
                    List<Guidance> guidanceList = result.getGuidances();

                    // Each guidance becomes its own feed, wrapped alone in an ItemGuidance list
                    // and marked as a GUIDANCE item, so three guidances give three cards.
                    for (Guidance guidance : guidanceList) {
                        ArrayList<Guidance> newList = new ArrayList<Guidance>();
                        newList.add(guidance);
                        ItemGuidance itemGuidance = new ItemGuidance(0, 0, newList);
                        Feed item = new Feed(FeedType.SUBJECT, null, Feed.FeedItemType.GUIDANCE, itemGuidance, null);
                        // itemFeeds is created only when the first item is added, so a page with
                        // no guidances leaves it null, and the refresh branch then shows the empty
                        // state.
                        if (itemFeeds == null) {
                            itemFeeds = new ArrayList<Feed>();
                        }
                        itemFeeds.add(item);
                    }
                    pageMark = result.getPageMark();
                    if (pageMark == null) {
                        listView.setLoadMoreEnabled(false);
                    }
                } catch (Exception e) {
                    // The exception is only printed; if it struck after parsing, result is set and
                    // any items built so far are still used below.
                    e.printStackTrace();
                }
            }

            //异常数据兼容
            if (result == null) {
                // Without a parsed reply, the list and its data stay as they were.
                return;
            }

            if (feedEvent == FeedEvent.LOAD_MORE) {//当前为加载更多事件

                if (itemFeeds != null) {
                    // A load-more appends to the current list; an empty page only redraws it.
                    feeds.addAll(itemFeeds);
                }
                adapter.setFeeds(feeds);
                adapter.notifyDataSetChanged();

            } else {

                //初始化数据为空的可能
                if (itemFeeds == null) {
                    adapter.notifyDataSetChanged();
                    emptyView.setEmptyTitle("本圈子还没有任何话题");
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    emptyView.setVisibility(View.GONE);

                    // feeds is cleared and then pointed at the new page's list, so later load-more
                    // replies append to that list.
                    feeds.clear();
                    feeds = itemFeeds;

                    adapter.setFeeds(feeds);
                    adapter.notifyDataSetChanged();

                    if (itemFeeds.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    };

    protected SecretCardView.OnSecretCardClickListener createCardListener() {
        return new SecretCardView.OnSecretCardClickListener(this) {
            @Override
            protected void onTagClick(String tag) {
                adapter.handleTagClick(tag);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // Both calls go through the base listener first; the card is removed when a like
                // returns false or when a dislike returns true.
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    adapter.removeSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                boolean disliked = super.dislikeSecret(secret);
                if (disliked) {
                    adapter.removeSecret(secret.getId());
                }
                return disliked;
            }
        };
    }
}
