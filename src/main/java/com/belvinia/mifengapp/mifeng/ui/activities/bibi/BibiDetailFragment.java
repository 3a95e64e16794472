/*
 * Lists the cards for one bibi in one of two sort orders, with paging by load-more. onCreate reads
 * the bibi id and page type, picks the starting sort and builds responseCallback. That callback
 * parses a BibiDetail, updates the minTime/maxTime/pageMark cursors, and either appends to or
 * replaces the feeds list before saving through BibiDataManager. Requests go through BibiPresenter
 * wrapped by callbackForSort, so a reply for a sort that is no longer current is dropped. Each
 * sort's cached feeds are shown first, and switchSort falls back to a network refresh when the
 * cache is empty. sortLoaded remembers, per sort, whether load-more stays enabled.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.BibiPresenter;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiDataManager;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiDetail;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiSort;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.VoteSetBirthdayActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.qualeto.common.json.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull-to-refresh is turned off in onViewCreated, so onRefresh runs only when switchSort or
 * refreshForSort calls it.
 */
public class BibiDetailFragment extends BaseFragment implements
        RespEventSecretSurveyVote.Listener, XListView.OnLoadMoreListener,
        XListView.OnRefreshListener {
    /**
     * Fixed value used for the feed-module lookup and the adapter whichever sort is active.
     */
    private FeedType feedType = FeedType.BIBI_DETAIL_HOT;
    private FeedModule feedModule;
    private XListView listView;
    private SecretCardAdapter adapter;
    private List<Feed> feeds = new ArrayList<Feed>();
    private BibiPresenter feedRequester;
    private EmptyView emptyView;
    /**
     * Cursor strings where "" means no bound. Responses fill them with "" + value, and onRefresh
     * resets them.
     */
    private String minTime = "";
    private String maxTime = "";
    private BibiDataManager dataManager;
    private HttpProcessor.ResultCallback responseCallback;
    private String bibiId;
    private String pageType;
    private BibiSort sort;

    private int pageMark;
    /**
     * Registered with the feed storage only between onResume and onPause, so storage changes
     * redraw the list only while the fragment is resumed.
     */
    private BaseStorage.DataChangeObserver dataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            notifyAdapter();
        }
    };

    /**
     * Per sort: null means never loaded; true means load-more stays enabled; false means the last
     * load-more returned no feeds.
     */
    public HashMap<BibiSort, Boolean> sortLoaded = new HashMap<>();

    /**
     * The argument keys must match those read in onCreate.
     */
    public static BibiDetailFragment newInstance(String bibiId, String pageType) {
        BibiDetailFragment fragment = new BibiDetailFragment();
        final Bundle args = new Bundle();
        args.putString("bibiId", bibiId);
        args.putString("pageType", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Captures the sort at request time and forwards the response only if it is still current. A
     * request under BIBI_ALL that replies after a switch to BIBI_NEW is dropped.
     */
    private HttpProcessor.ResultCallback callbackForSort(final BibiSort requestSort) {
        return new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                if (requestSort == sort) {
                    responseCallback.onResult(request, response);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        appFacade.getFeedStorage().registerObserver(dataObserver);
        EventBusHelper.register(this);
        notifyAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        appFacade.getFeedStorage().unregisterObserver(dataObserver);
        EventBusHelper.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedRequester = new BibiPresenter();
        dataManager = BibiDataManager.getInstance();
        if (getArguments() != null) {
            bibiId = getArguments().getString("bibiId");
            pageType = getArguments().getString("pageType");
        }

        // pageType must be non-null, so the fragment must be built through newInstance. "HOT"
        // starts on BIBI_ALL; any other value starts on BIBI_NEW.
        if (pageType.equals("HOT")) {
            sort = BibiSort.BIBI_ALL;
        } else {
            sort = BibiSort.BIBI_NEW;
        }

        responseCallback = new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // An unsuccessful response changes nothing in the fragment.
                boolean suc = response.isSuccess();

                try {
                    if (suc) {
                        // Reads the feed event from the request body map under "feedEvent" to tell
                        // a load-more reply from a refresh reply.
                        FeedEvent event = (FeedEvent) ((Map<String, Object>) request
                                .getBody()).get("feedEvent");
                        String jsonStr = response.getJsonData().toString();
                        BibiDetail bibiDetail = AppFacade.instance().getJacksonMapper()
                                .readValue(jsonStr, BibiDetail.class);
                        List<MobileFeed> mobileFeeds = bibiDetail != null ? bibiDetail.getSecrets() : null;

                        // The cursors are taken from every parsed reply before the append or
                        // replace step.
                        if (bibiDetail != null) {
                            minTime = "" + bibiDetail.getMinTime();
                            maxTime = "" + bibiDetail.getMaxTime();
                            pageMark = bibiDetail.getPageMark();
                        }

                        // A load-more reply with feeds appends to the list and saves the merged
                        // list for the current sort. An empty reply disables load-more, marks the
                        // sort as finished, and adds an invisible 50dp footer as bottom spacing.
                        if (event == FeedEvent.LOAD_MORE) {
                            if (mobileFeeds != null && mobileFeeds.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                List<Feed> addedFeeds = FeedParser
                                        .parseFeeds(
                                                feedModule, mobileFeeds);
                                feeds.addAll(addedFeeds);
                                adapter.setFeeds(feeds);

                                sortLoaded.put(sort, true);
                                listView.setLoadMoreEnabled(true);
                                dataManager.updateBibiDeatil(bibiDetail, feeds, sort);
                            } else {
                                listView.setLoadMoreEnabled(false);
                                sortLoaded.put(sort, false);
                                TextView snap = new TextView(getContext());
                                snap.setHeight(AppUtils.dipToPx(50.0F));
                                snap.setVisibility(View.INVISIBLE);
                                listView.addFooterView(snap);

                            }
                            listView.stopLoadMore();
                        } else {
                            // Any non-load-more reply replaces the list. An empty reply shows the
                            // empty view, but the sort is still marked loaded and the detail is
                            // saved.
                            feeds.clear();
                            if (mobileFeeds != null && mobileFeeds.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                List<Feed> loadedFeeds = FeedParser
                                        .parseFeeds(
                                                feedModule, mobileFeeds);
                                feeds.addAll(loadedFeeds);
                                adapter.setFeeds(feeds);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            sortLoaded.put(sort, true);
                            listView.stopRefresh(false);
                            dataManager.saveBibiDetail(bibiDetail, sort);

                        }

                    }
                } catch (JacksonMapper.JsonParseException e) {
                    e.printStackTrace();
                    listView.stopRefresh(false);
                    listView.stopLoadMore();
                }

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bibi_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(
                feedType, null);
        listView = (XListView) view.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        setupAdapter();
        listView.setOnLoadMoreListener(this);
        listView.setLoadMoreEnabled(true);
        // Load-more runs only when the user asks for it, since both pull-to-refresh and automatic
        // load-more are off.
        listView.setRefreshEnabled(false);
        listView.setOnRefreshListener(null);
        listView.setAutoLoadMore(false);
        // Only the cached feeds for the starting sort are shown here; this method sends no network
        // request.
        loadCachedFeeds();
    }

    private void setupAdapter() {
        adapter = new SecretCardAdapter(getActivity(),
                FeedType.BIBI_DETAIL_HOT, createCardCallback());
        listView.setAdapter(adapter);
        emptyView.setEmptyTitle("现在还没有任何关于此哔哔的秘密噢～");
    }

    private void loadCachedFeeds() {
        // When the cache has entries, feeds becomes the list returned by the data manager, so
        // later appends go into that list.
        List<Feed> cachedFeeds = dataManager.getFeedList(sort, feedModule);
        if (cachedFeeds != null && cachedFeeds.size() > 0) {
            emptyView.setVisibility(View.GONE);
            feeds = cachedFeeds;
            adapter.setFeeds(feeds);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the cursors to page 0 with no time bounds, so the server returns the first page.
        pageMark = 0;
        minTime = "";
        maxTime = "";
        feedRequester.loadBibiSecrets(bibiId, sort.getType(), pageMark,
                FeedEvent.REFRESH, minTime, maxTime, false, callbackForSort(sort));

    }

    @Override
    public void onLoadMore() {
        // Load-more takes its cursors from the data manager's saved detail for the current sort,
        // not from the fields. With no saved detail, nothing is requested.
        BibiDetail cachedBibiDetail = dataManager.getBibiDetail(sort);
        if (cachedBibiDetail != null) {
            minTime = "" + cachedBibiDetail.getMinTime();
            maxTime = "" + cachedBibiDetail.getMaxTime();
            pageMark = cachedBibiDetail.getPageMark();
            feedRequester.loadBibiSecrets(bibiId, sort.getType(), pageMark,
                    FeedEvent.LOAD_MORE, minTime, maxTime, false, callbackForSort(sort));
        }
    }

    public View getListView() {
        return listView;
    }

    /**
     * sort must be set first, because the cache lookup, the sortLoaded check and any refresh all
     * read it. A sort seen for the first time is recorded as true with load-more on, then
     * refreshed if its cache is empty.
     */
    public void switchSort(BibiSort newSort) {
        sort = newSort;
        List<Feed> cachedFeeds = dataManager.getFeedList(sort, feedModule);

        if (sortLoaded.get(sort) != null) {
            boolean canLoadMore = sortLoaded.get(sort);
            if (canLoadMore) {
                listView.setLoadMoreEnabled(true);
            } else {
                listView.setLoadMoreEnabled(false);
            }
        } else {
            sortLoaded.put(sort, true);
            listView.setLoadMoreEnabled(true);
        }

        if (cachedFeeds == null || cachedFeeds.size() == 0) {
            onRefresh();
        } else {
            loadCachedFeeds();
        }
    }

    /**
     * Unlike switchSort, this always goes to the network and ignores any cached feeds.
     */
    public void refreshForSort(BibiSort newSort) {
        sort = newSort;
        onRefresh();
    }

    @Override
    public void onEvent(RespEventSecretSurveyVote event) {
        // Only failures are handled. A non-empty message with status 127 opens
        // VoteSetBirthdayActivity and passes the message as "msg"; other messages are shown as a
        // toast.
        if (!event.isSuc()) {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                progressHelper.showToast(R.string.toast_survey_load_error, Toast.LENGTH_LONG);
            } else {
                if (event.getStatusCode() == 127) {
                    Intent intent = new Intent(getActivity(), VoteSetBirthdayActivity.class);
                    intent.putExtra("msg", event.getErrMsg());
                    startActivity(intent);
                } else {
                    progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
                }
            }
        }
    }

    protected SecretCardView.OnSecretCardClickListener createCardCallback() {
        return new SecretCardView.OnSecretCardClickListener(getActivity()) {

            @Override
            protected void onTagClick(String bibiName) {
                adapter.handleTagClick(bibiName);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // The card is removed from the adapter when the base like handler returns false.
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    adapter.removeSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                // A disliked secret is removed from the adapter at once.
                boolean disliked = super.dislikeSecret(secret);
                if (disliked) {
                    adapter.removeSecret(secret.getId());
                }
                return disliked;
            }
        };
    }

}
