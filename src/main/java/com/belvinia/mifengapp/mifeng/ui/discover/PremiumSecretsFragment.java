/*
 * Shows one premium feed list, chosen by the type key passed to newInstance, as cards in a
 * pull-to-refresh XListView. Pull-to-refresh and load-more both call
 * DiscoverFeedHandler.applyFeeds with feedsCallback. The callback reads back which FeedEvent was
 * sent, parses the response into Feed objects, saves them to feed storage, and prepends or appends
 * them to the shared feeds list that the adapter also holds. A refresh starts whenever the list is
 * empty at view creation, on resume or on becoming visible. Storage changes and follow changes
 * only redraw the adapter. The storage observer and event bus are registered in onResume and
 * removed in onPause, and the follow observer lives from onCreate to onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.hot.PremiumType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FollowObserver;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;
import com.belvinia.mifengapp.mifeng.network.domain.MySecretsResp;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.VoteSetBirthdayActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 精选秘密Fragment
 */
public class PremiumSecretsFragment extends BaseFragment implements RespEventSecretSurveyVote.Listener {

    /**
     * Stores only the type's key string, which onCreate reads back as feedType.
     */
    public static PremiumSecretsFragment newInstance(PremiumType type) {
        PremiumSecretsFragment fragment = new PremiumSecretsFragment();
        Bundle args = new Bundle();
        args.putSerializable("feedType", type.key);
        fragment.setArguments(args);
        return fragment;
    }

    private ToastHelper toaster;
    private String feedType;
    private DiscoverFeedHandler secretService;

    private FeedModule feedModule;

    private SecretCardAdapter adapter;
    private XListView listView;
    private List<Feed> feeds = new ArrayList<Feed>();
    /**
     * Redraws only when the followed or unfollowed author appears in the current feeds, and does
     * nothing before setupAdapter has run.
     */
    private FollowObserver followObserver = new FollowObserver() {
        @Override
        protected void onChangeSuess(FollowChangeEvent event) {
            if (adapter == null) {
                return;
            }
            if (FollowHandler.isAuthorInFeeds(feeds, event)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedType = getArguments().getString("feedType");
        toaster = new ToastHelper(getActivity());
        secretService = HandlerRegistry.getInstance().getDiscoverFeedHandler();
        HandlerRegistry.getInstance().getFollowHandler().addObserver(followObserver);

        // The module is fetched once here and reused by feedsCallback for parsing and for writing
        // to storage.
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.PREMIUM, feedType);

        // listView is assigned only in onViewCreated, which the lifecycle runs after onCreate, so
        // on a first creation this check finds it null and the first refresh is left to
        // onViewCreated.
        if ((listView != null) & (0 == feeds.size())) {
            listView.startRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_secret, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (XListView) view.findViewById(R.id.list);
        setupAdapter();

        // An empty list means nothing has loaded yet, so a refresh starts; once feeds exist,
        // recreating the view only redraws them.
        if (listView != null && 0 == feeds.size()) {
            listView.startRefresh();
        }

        if (adapter != null) {
            notifyAdapter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (listView != null && 0 == feeds.size()) {
                listView.startRefresh();
            }
            if (adapter != null) {
                notifyAdapter();
            }
        }
    }

    @Override
    public void onDestroy() {
        HandlerRegistry.getInstance().getFollowHandler().deleteObserver(followObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister calls in onPause, so storage and vote events only reach this
        // fragment while it is resumed.
        appFacade.getFeedStorage().registerObserver(storageObserver);
        EventBusHelper.register(this);
        if (listView != null && 0 == feeds.size()) {
            listView.startRefresh();
        }

        // Not null-checked: it relies on onViewCreated, which runs setupAdapter, having happened
        // before onResume.
        notifyAdapter();
    }

    private void notifyAdapter() {
        // Requires setupAdapter to have run; callers other than onResume check adapter first.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        appFacade.getFeedStorage().unregisterObserver(storageObserver);
        EventBusHelper.unregister(this);
    }

    @Override
    public void onEvent(RespEventSecretSurveyVote event) {
        // Only failures are handled. An empty message gives a generic toast, status 127 with a
        // message opens VoteSetBirthdayActivity carrying that message, and any other message is
        // shown as a toast.
        if (!event.isSuc()) {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                toaster.showToast(R.string.toast_survey_load_error, Toast.LENGTH_LONG);
            } else {
                if (event.getStatusCode() == 127) {
                    Intent intent = new Intent(getActivity(), VoteSetBirthdayActivity.class);
                    intent.putExtra("msg", event.getErrMsg());
                    startActivity(intent);
                } else {
                    toaster.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void setupAdapter() {
        // The adapter is rebuilt on every onViewCreated and given the fragment's own feeds list,
        // so loaded feeds survive view recreation.
        adapter = new SecretCardAdapter(getActivity(), FeedType.PREMIUM, new SecretCardView.OnSecretCardClickListener(getActivity()) {
            @Override
            protected void onTagClick(String tag) {
                adapter.handleTagClick(tag);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // Refreshes the secret in the adapter when it is not liked, and still returns
                // the base result unchanged.
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    adapter.updateSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                // Unlike likeSecret, the card is refreshed only when the base dislike reports
                // success.
                boolean disliked = super.dislikeSecret(secret);
                if (disliked) {
                    adapter.updateSecret(secret.getId());
                }
                return disliked;
            }
        });

        adapter.setFeeds(feeds);
        adapter.setFeedType(feedType);

        listView.setAdapter(adapter);
        listView.setPullRefreshEnabled(true);

        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                secretService.applyFeeds(FeedEvent.REFRESH, feedType, feedsCallback);
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                secretService.applyFeeds(FeedEvent.LOAD_MORE, feedType, feedsCallback);
            }
        });
    }

    /**
     * One callback serves both refresh and load-more, so the FeedEvent stored in the request body
     * is the only way to tell which list indicator to stop and where new feeds go.
     */
    HttpProcessor.ResultCallback feedsCallback = new HttpProcessor.ResultCallback() {

        @Override
        public void onResult(ApiRequest request, JsonResponse jsonResponse) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bodyMap = (Map<String, Object>) request.getBody();
            // Expects applyFeeds to have put the FeedEvent into the body map under
            // "feedEvent".
            FeedEvent feedEvent = (FeedEvent) bodyMap.get("feedEvent");

            // The matching indicator is stopped before the success check, so a failed request
            // still ends the spinner.
            if (feedEvent == FeedEvent.LOAD_MORE) {
                listView.stopLoadMore();
            } else {
                listView.stopRefresh(true);
            }

            List<Feed> feeds = null;
            if (jsonResponse.isSuccess()) {
                try {
                    MySecretsResp mySecretsResp = AppFacade.instance().getJacksonMapper().fromJson(jsonResponse.getJsonData().toString(), MySecretsResp.class);
                    feeds = FeedParser.parseFeeds(feedModule, mySecretsResp.getSecrets());
                    // Any event other than LOAD_MORE is saved to storage as RELOAD.
                    appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, feedEvent == FeedEvent.LOAD_MORE ? FeedEvent.LOAD_MORE : FeedEvent.RELOAD);

                    // Load-more appends to the end. A refresh inserts the new page at index 0
                    // without removing the existing items, then scrolls to the top. For example,
                    // with 10 feeds loaded and 5 returned, the list holds 15 in both cases.
                    if (feedEvent == FeedEvent.LOAD_MORE) {
                        PremiumSecretsFragment.this.feeds.addAll(feeds);
                    } else {
                        PremiumSecretsFragment.this.feeds.addAll(0, feeds);
                        listView.smoothScrollToPosition(0);
                    }

                    // Load-more is enabled only after the first successful page, so it cannot
                    // start before any data exists.
                    listView.setLoadMoreEnabled(true);

                    if (adapter != null) {
                        adapter.setFeeds(PremiumSecretsFragment.this.feeds);
                        notifyAdapter();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            // Reported for every response, successful or not; on failure the feed list passed is
            // null.
            EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createFeedEvent(feedType, feedEvent, null, feeds, null));
        }
    };

    private StorageObserver storageObserver = new StorageObserver();

    /**
     * Any storage change triggers a full adapter redraw; the notify data is not inspected.
     */
    private class StorageObserver implements BaseStorage.DataChangeObserver {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            notifyAdapter();
        }
    }

    /**
     * Starting the refresh on the list calls onRefresh, which issues the REFRESH request; before
     * the view exists this does nothing.
     */
    public void refreshList() {
        if (listView != null) {
            listView.startRefresh();
        }
    }
}
