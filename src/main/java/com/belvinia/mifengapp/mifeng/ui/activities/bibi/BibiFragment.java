/*
 * Keeps one growing feed list for the bibi tab, which the adapter shows. Both refresh and load
 * more ask the bibi presenter for a page and answer through one shared callback. The callback
 * tells the two apart by the "feedEvent" value in the request body. It stops the matching list
 * indicator and, on success, parses the page. A refresh replaces the feeds; a load more appends to
 * them. The list and empty view are set up in onViewCreated, and the callback does nothing while
 * they are absent.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.bibi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibis;
import com.belvinia.mifengapp.mifeng.models.bibi.HomeBibis;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.BibiPresenter;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.qualeto.common.json.JacksonMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The 哔哔 tab of the home feed: the list of bibis ("bibis"), each drawn as a bibi card with its
 * king secret. Pull to refresh reloads the first page; load more sends the last bibi's id as
 * "bid" until the server reports allData.
 */
public class BibiFragment extends BaseFragment implements XListView.OnRefreshListener,
        XListView.OnLoadMoreListener {
    private XListView listView;
    private EmptyView emptyView;
    private SecretCardAdapter adapter;
    /**
     * This same list is handed to the adapter and is changed in place by the callback.
     */
    private List<Feed> feeds = new ArrayList<Feed>();
    private BibiPresenter presenter;
    /**
     * Created once in onCreate, so responses keep reaching the fragment across view rebuilds.
     */
    private HttpProcessor.ResultCallback responseCallback;

    public static BibiFragment newInstance() {
        return new BibiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = HandlerRegistry.getInstance().getBibiPresenter();
        responseCallback = new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // A response that arrives before the view exists is dropped.
                if (listView == null) {
                    return;
                }
                FeedEvent event = (FeedEvent) ((Map<String, Object>) request.getBody()).get("feedEvent");
                // Only the indicator that started the request is stopped; a refresh is told
                // whether it succeeded.
                if (event == FeedEvent.LOAD_MORE) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh(response.isSuccess());
                }
                // A failed response leaves the shown feeds and the load-more state as they are.
                if (!response.isSuccess()) {
                    return;
                }
                try {
                    HomeBibis homeBibis = AppFacade.instance().getJacksonMapper()
                            .readValue(response.getJsonData().toString(), HomeBibis.class);
                    // A refresh clears before adding, so the first page replaces what was shown.
                    if (event != FeedEvent.LOAD_MORE) {
                        feeds.clear();
                    }
                    if (homeBibis != null && homeBibis.getBibis() != null) {
                        for (Bibis bibis : homeBibis.getBibis()) {
                            // Each bibi's options are cached before its card is made.
                            BibiPresenter.cacheOptions(bibis.getBibi());
                            feeds.add(new Feed(FeedType.BIBI, null, Feed.FeedItemType.BIBI, bibis, null));
                        }
                    }
                    // A page without allData leaves load more on; a null parse result turns it
                    // off.
                    listView.setLoadMoreEnabled(homeBibis != null && !homeBibis.isAllData());
                    adapter.setFeeds(feeds);
                    emptyView.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JacksonMapper.JsonParseException e) {
                    e.printStackTrace();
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
        listView = (XListView) view.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setEmptyTitle("还没有哔哔");
        // Hidden until the first response decides whether the list is empty.
        emptyView.setVisibility(View.GONE);
        adapter = new SecretCardAdapter(getActivity(), FeedType.BIBI,
                new SecretCardView.OnSecretCardClickListener(getActivity()) {
                    @Override
                    protected void onTagClick(String secretId) {
                        adapter.handleTagClick(secretId);
                    }
                });
        adapter.setFeeds(feeds);
        listView.setAdapter(adapter);
        listView.setRefreshEnabled(true);
        listView.setOnRefreshListener(this);
        // Load more stays off until a first page reports that more data exists.
        listView.setLoadMoreEnabled(false);
        listView.setOnLoadMoreListener(this);
    }

    /**
     * Called when the tab is selected: loads the first page only when nothing is shown yet.
     */
    public void refreshIfEmpty() {
        // Does nothing before the view exists or once feeds are shown.
        if (listView != null && feeds.isEmpty()) {
            listView.startRefresh();
        }
    }

    /**
     * Called when the home screen refreshes the current tab: reloads the first page.
     */
    public void scrollToTopAndRefresh() {
        if (listView != null) {
            listView.setSelection(0);
            listView.startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A null bid asks for the first page.
        presenter.loadBibis(null, FeedEvent.REFRESH, responseCallback);
    }

    @Override
    public void onLoadMore() {
        // The id of the last shown bibi is the cursor; with no feeds, or a last entry without a
        // bibi, null is sent.
        String lastId = null;
        if (!feeds.isEmpty() && feeds.get(feeds.size() - 1).getBibis().getBibi() != null) {
            lastId = feeds.get(feeds.size() - 1).getBibis().getBibi().getId();
        }
        presenter.loadBibis(lastId, FeedEvent.LOAD_MORE, responseCallback);
    }
}
