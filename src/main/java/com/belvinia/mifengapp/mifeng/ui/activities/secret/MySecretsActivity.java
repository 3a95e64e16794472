/*
 * Shows the MY_SECRET feed as a pull-to-refresh, load-more card list. Refresh and load-more both
 * call the feed request handler's loadAuthorSecretsAll, and one shared callback handles every
 * reply: it parses it, records the paging cursor, writes the page to feed storage and merges it
 * into the feeds list that the adapter displays. The feeds list and feedModule are shared by that
 * callback, by the restart path and by the adapter, so any code that replaces feeds must pass the
 * new list to the adapter. A storage observer, registered in onCreate and removed in onDestroy,
 * redraws the list whenever feed storage notifies it.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.MySecretsResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySecretsActivity extends BaseMimiActivity {

    private XListView listView;
    private SecretCardAdapter feedAdapter;
    private EmptyView emptyView;
    /**
     * The same list instance is handed to the adapter; the response callback clears and appends to
     * it in place, then passes it to setFeeds again.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Module key given to the parser and to feed storage, so pages are parsed and stored under the
     * MY_SECRET feed.
     */
    private FeedModule feedModule = new FeedModule(FeedType.MY_SECRET, null);
    /**
     * Taken from isAllData of the latest successful reply; true turns load-more off.
     */
    boolean allDataLoaded;
    long maxTime = 0L;
    /**
     * minTime of the last successful reply; loadMoreFeeds sends it as its cursor, while a refresh
     * always sends 0.
     */
    long minTime = 0L;

    /**
     * Redraws from the adapter's current list on any storage notification; the notification data
     * itself is not read.
     */
    private BaseStorage.DataChangeObserver dataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData storageNotifyData) {
            feedAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secret);
        // Registered before initViews starts the first refresh, so notifications caused by that
        // refresh's storage update can reach the observer.
        appFacade.getFeedStorage().registerObserver(dataObserver);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous observer holds this activity through feedAdapter, so without
        // unregistering, storage would keep notifying a destroyed screen.
        appFacade.getFeedStorage().unregisterObserver(dataObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the layout and a new adapter around the existing feeds list, then starts
        // another refresh.
        setContentView(R.layout.activity_my_secret);
        initViews();
    }

    private void initViews() {
        final FeedType feedType = FeedType.MY_SECRET;
        listView = (XListView) findViewById(R.id.list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyTitle("还没有发布过秘密哦");
        feedAdapter = new SecretCardAdapter(this, feedType, createCardCallback());
        feedAdapter.setFeeds(feeds);
        listView.setAdapter(feedAdapter);
        // Listeners are attached before startRefresh, so a refresh it triggers already reaches
        // refreshFeeds.
        setupListListeners();
        listView.startRefresh();
    }

    protected void setupListListeners() {
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeeds();
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFeeds();
            }
        });

    }

    public void refreshFeeds() {
        // Time 0 requests from the start; feedResponseCallback later reads the event back from the
        // request body.
        HandlerRegistry.getInstance().getFeedRequestHandler().loadAuthorSecretsAll(FeedEvent.REFRESH, 0L, feedResponseCallback);
    }

    protected void loadMoreFeeds() {
        // If no reply has succeeded yet, minTime is still 0, the same value a refresh sends.
        HandlerRegistry.getInstance().getFeedRequestHandler().loadAuthorSecretsAll(FeedEvent.LOAD_MORE, minTime, feedResponseCallback);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passes UNAUTHORIZED when contact access is unauthorized and AUTHORIZED otherwise. The
        // storage receives the value unchanged.
        applyAuthorizationState(appFacade.getCommonStorage().isContactUnAuthorized() ? FeedModule.CONTACT_AUTHORIZATION_STATE_UNAUTHORIZED : FeedModule.CONTACT_AUTHORIZATION_STATE_AUTHORIZED);
    }

    /**
     * Pushes the contact-authorization status into feed storage for this module, saves the module,
     * then adopts the module's feed list as the shared feeds list. Because feeds is replaced
     * rather than cleared, the adapter must receive the new list before it redraws.
     */
    private void applyAuthorizationState(int status) {
        appFacade.getFeedStorage().updateUnauthorizedFeed(feedModule, status);
        appFacade.getFeedModuleStorage().updateFeedModule(feedModule);
        feeds = feedModule.getFeeds();
        feedAdapter.setFeeds(feeds);
        feedAdapter.notifyDataSetChanged();
        // An empty module list swaps the list view out for the empty view.
        if (feeds.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Card click handler: tag clicks go to the adapter, and a dislike that succeeds also drops the
     * card from the adapter by secret id.
     */
    protected SecretCardView.OnSecretCardClickListener createCardCallback() {
        final SecretCardView.OnSecretCardClickListener cardCallback = new SecretCardView.OnSecretCardClickListener(this) {
            @Override
            protected void onTagClick(String tag) {
                feedAdapter.handleTagClick(tag);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                boolean disliked = super.dislikeSecret(secret);
                if (disliked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return disliked;
            }
        };
        return cardCallback;
    }

    /**
     * Shared by refresh and load-more. The FeedEvent is read from the request body map under
     * "feedEvent", so a body without that entry gives null, which takes the load-more branch
     * below.
     */
    public HttpProcessor.ResultCallback feedResponseCallback = new HttpProcessor.ResultCallback() {
        @Override
        public void onResult(ApiRequest request, JsonResponse response) {
            Map<String, Object> params = (Map<String, Object>) request.getBody();
            FeedEvent feedEvent = (FeedEvent) params.get("feedEvent");
            List<Feed> items = null;
            if (response.isSuccess()) {
                // If parsing fails before items is assigned, the exception is only printed, items
                // stays null, and the code below treats the reply as a failure.
                try {
                    MySecretsResp mySecretsResp = AppFacade.instance().getJacksonMapper()
                            .readValue(response.getJsonData().toString(), MySecretsResp.class);
                    allDataLoaded = mySecretsResp.isAllData();
                    maxTime = mySecretsResp.getMaxTime();
                    minTime = mySecretsResp.getMinTime();
                    items = FeedParser.parseFeeds(feedModule, mySecretsResp.getSecrets());
                    // Load-more stays enabled only while the server reports more data.
                    if (!allDataLoaded) {
                        listView.setLoadMoreEnabled(true);
                    } else {
                        listView.setLoadMoreEnabled(false);
                    }
                    // Any event other than LOAD_MORE, REFRESH included, is written to storage as
                    // RELOAD.
                    appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, items,
                            feedEvent != FeedEvent.LOAD_MORE ? FeedEvent.RELOAD : FeedEvent.LOAD_MORE);

                    EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createMobileFeedEventWithType(EventReporter.TrackingEvent.MYSELF_SECRET_LIST, feedEvent, null, mySecretsResp.getSecrets(), null));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The refresh indicator is stopped on every refresh reply, successful or not, before
            // the null check.
            if (feedEvent == FeedEvent.REFRESH) {
                listView.finishRefresh(false);
                // items is null when the reply failed or could not be parsed; the toast appears
                // and the rows already shown are kept.
                if (items == null) {
                    ToastHelper.showToast(getApplicationContext(), "获取失败，请稍后再试", Toast.LENGTH_SHORT);
                    feedAdapter.notifyDataSetChanged();
                    return;
                }
                // A refresh drops the old rows before the merge below, so the list then holds only
                // the new page, without duplicates inside it.
                feeds.clear();
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                listView.finishLoadMore();
            }

            // A failed load-more reaches this point with items null and leaves the list unchanged.
            if (feeds == null || items == null || feedAdapter == null) {
                return;
            }

            // The merge skips any feed the list already contains by equals; for example, rows A,B
            // plus a page B,C gives A,B,C.
            for (Feed f : items) {
                if (!feeds.contains(f)) {
                    feeds.add(f);
                }
            }
            feedAdapter.setFeeds(feeds);
            feedAdapter.notifyDataSetChanged();
        }
    };

}
