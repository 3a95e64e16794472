/*
 * Base for discover screens that show a list of secret cards for one feed type, optionally tied to
 * a circle id. onCreate works out the feed type and circle id from the intent or saved state,
 * looks up the stored FeedModule, builds the card adapter and list, and then calls the subclass's
 * loadFeed. Results come back through discoverObserver on the shared DiscoverFeedHandler, which
 * also drives the refresh and load-more state, and through dataChangeObserver on feed storage.
 * Both redraw with refreshFeeds, which reads the subclass's getCurrentFeedModule. Subclasses
 * supply loading, paging and the current module, and onDestroy removes both observers.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.observers.DiscoverObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Date;

public abstract class BaseDiscoverSecretListActivity extends BaseMimiActivity {

    protected FeedModule feedModule;
    protected SecretCardAdapter feedAdapter;
    protected XListView listView;
    protected EmptyView emptyView;
    protected DiscoverFeedHandler feedManager;

    protected LinearLayout topLayout;
    protected ImageView backButton;
    protected ImageView publishButton;
    protected ImageView shareButton;
    protected LinearLayout backColorLayout;
    protected RelativeLayout baseFeedLayout;
    private String circleId;

    /**
     * Subclasses pass their own class here, so the feed type and circle id extras always use the
     * keys onCreate reads.
     */
    protected static Intent createIntent(Context context, Class<? extends BaseDiscoverSecretListActivity> cls, FeedType feedType, String circleId) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("feedType", feedType);
        intent.putExtra("circleId",circleId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_feed);

        FeedType feedType = (FeedType) getIntent().getSerializableExtra("feedType");
        circleId = getIntent().getStringExtra("circleId");
        // With no extra, only a saved "feedType" of "subject" gives SUBJECT_RECOMMEND, and
        // anything else leaves the type null. With an extra, SUBJECT is swapped for
        // SUBJECT_RECOMMEND and every other type passes through unchanged.
        if (feedType == null) {
            String feedTypeString = savedInstanceState != null ? savedInstanceState.getString("feedType") : null;
            if ("subject".equals(feedTypeString)) {
                feedType = FeedType.SUBJECT_RECOMMEND;
            }
        } else {
            if (feedType == FeedType.SUBJECT) {
                feedType = FeedType.SUBJECT_RECOMMEND;
            }
        }

        // The saved "id" is used only when the intent carried no circle id.
        if(circleId == null && savedInstanceState != null){
            circleId = savedInstanceState.getString("id");
        }
        backButton = (ImageView) findViewById(R.id.back);
        publishButton = (ImageView) findViewById(R.id.publish);
        shareButton = (ImageView) findViewById(R.id.share);
        // This module is the one each observer callback compares against, to decide whether a
        // result belongs to this screen.
        this.feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType,circleId);

        listView = (XListView) findViewById(R.id.list_view);

        topLayout = (LinearLayout) findViewById(R.id.topLayout);
        topLayout.setVisibility(View.VISIBLE);
        backColorLayout = (LinearLayout)findViewById(R.id.backColor);
        baseFeedLayout =(RelativeLayout)findViewById(R.id.base_feed_rl);
        this.feedManager = HandlerRegistry.getInstance().getDiscoverFeedHandler();
        this.feedManager.addObserver(discoverObserver);
        listView = (XListView) findViewById(R.id.list_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        // Load more stays off until a successful load with more data switches it on in
        // onLoadSuccess.
        listView.setLoadMoreEnabled(false);

        // Before any load finishes, the refresh time shows the stored module's timestamp.
        listView.setRefreshTime(new Date(this.feedModule.getTimestamp()));
        feedAdapter = new SecretCardAdapter(this, feedModule.getFeedType(), new SecretCardView.OnSecretCardClickListener(BaseDiscoverSecretListActivity.this) {
            @Override
            protected void openSubjectList(String subject) {
                if (canOpenSubject(subject)) {
                    SubjectSecretListActivity.startSubject(BaseDiscoverSecretListActivity.this, subject);
                }
            }

            @Override
            protected void onTagClick(String subject) {
                feedAdapter.handleTagClick(subject);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                boolean liked = super.likeSecret(secret);
                // When the base like call returns false, the card is taken out of the adapter.
                if (!liked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                boolean disliked = super.dislikeSecret(secret);
                // A disliked secret is removed from the adapter at once, so its card disappears
                // without waiting for a reload.
                if (disliked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return disliked;
            }
        });

        listView.setAdapter(feedAdapter);
        setupListeners();
        // This runs after the handler observer is registered and the adapter is set, so
        // onLoadStart and the results can update the list.
        loadFeed();

        appFacade.getFeedStorage().registerObserver(dataChangeObserver);
    }

    /**
     * Hook that lets subclasses refuse to open a subject list; by default every subject opens.
     */
    protected boolean canOpenSubject(String subjectName) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the current module on each resume, picking up any changes made while the
        // screen was paused.
        refreshFeeds();
    }

    protected abstract void loadFeed();

    @Override
    protected void finishOnBack() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem featureId ) {
        final int itemId = featureId.getItemId();
        switch (itemId) {
            default:
                break;
        }

        return super.onOptionsItemSelected(featureId);
    }

    @Override
    protected void onDestroy() {
        // The list listeners are cleared so they no longer point to this activity once it is
        // destroyed.
        if (listView != null) {
            listView.setOnLoadMoreListener(null);
            listView.setOnItemClickListener(null);
        }
        feedManager.deleteObserver(discoverObserver);
        appFacade.getFeedStorage().unregisterObserver(dataChangeObserver);
        super.onDestroy();
    }

    /**
     * The handler is shared, so each callback compares only the feed type, not the circle id, and
     * ignores results for other feed types.
     */
    private final DiscoverObserver discoverObserver = new DiscoverObserver() {

        @Override
        protected void onLoadStart(DiscoverResultData data) {
            if (feedModule.getFeedType() == data.getFeedModule().getFeedType()) {
                listView.startRefreshing();
            }
        }

        @Override
        protected void onLoadSuccess(DiscoverResultData data) {
            if (feedModule.getFeedType() == data.getFeedModule().getFeedType()) {
                listView.setRefreshEnabled(true);
                refreshFeeds();

                // For any event other than LOAD_MORE, the refresh spinner stops, the time updates,
                // and the empty view shows when the module's feeds are null or empty.
                if (data.getFeedEvent() != FeedEvent.LOAD_MORE) {
                    listView.setRefreshing(false);
                    listView.setRefreshTime(new Date(feedModule.getTimestamp()));
                    AppUtils.setVisibilityIfChanged(emptyView, AppUtils.isNullOrEmpty(feedModule.getFeeds()) ? View.VISIBLE : View.GONE);
                } // 可下拉加载
                // All four must hold: the subclass allows paging, the server reports more data,
                // and the module has at least one feed. For example, isCouldLoadMore true with 0
                // feeds still disables load more.
                listView.setLoadMoreEnabled(canLoadMore() && data.isCouldLoadMore() && feedModule.getFeeds() != null && feedModule.getFeeds().size() > 0);
                listView.stopLoadMore();
                onFeedLoaded(data);
            }
        }

        @Override
        protected void onLoadError(DiscoverResultData data) {
            if (feedModule.getFeedType() == data.getFeedModule().getFeedType()) {
                // This local shadows the field, so the check below uses the module carried by the
                // error response.
                FeedModule feedModule = data.getFeedModule();

                listView.setLoadMoreEnabled(canLoadMore() && (feedModule != null && feedModule.getFeeds() != null && feedModule.getFeeds().size() > 0)); // 可下拉加载

                if (data.getFeedEvent() != FeedEvent.LOAD_MORE) {
                    listView.setRefreshing(false);
                    // Only a failed RELOAD scrolls back to the top; a failed refresh just stops
                    // the spinner.
                    if (data.getFeedEvent() == FeedEvent.RELOAD) {
                        listView.setSelection(0);
                    }
                } else {
                    listView.stopLoadMore();
                }
                onFeedLoadError(data);
            }
        }
    };


    /**
     * No-op hook that subclasses may override to react to a failed load.
     */
    protected void onFeedLoadError(BaseResponse data) {

    }

    protected abstract void onFeedLoaded(DiscoverResultData data);

    private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            refreshFeeds();
        }
    };

    private void setupListeners() {
        // Pull-to-refresh goes to the subclass's refreshFeed.
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });
        // The load-more listener is attached only if canLoadMore is true when this runs.
        if (canLoadMore()) {
            listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    BaseDiscoverSecretListActivity.this.loadMore();
                }
            });
        }
    }

    abstract protected void refreshFeed();

    abstract protected void loadMore();

    protected void refreshFeeds() {
        // This reads the subclass's current module, which may be a different object from the
        // feedModule field looked up in onCreate.
        feedAdapter.setFeeds(getCurrentFeedModule().getFeeds());
    }

    protected abstract boolean canLoadMore();

    protected abstract FeedModule getCurrentFeedModule();
}
