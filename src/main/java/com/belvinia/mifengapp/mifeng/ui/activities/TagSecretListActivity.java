/*
 * Lists the secrets for one tag within one circle. onCreate reads the circle and tag from the
 * intent, takes the stored FeedModule keyed by both, registers two observers, one on feed storage
 * and one on tag load results, and starts a reload. Pull-to-refresh and load-more pass the
 * module's max and min ids to the service. Load results for any other circle or tag are ignored.
 * The adapter always reads its feeds from the module, and a publish action appears only when the
 * circle is the user's own organization or crowd.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.LabelSecretsService;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.domain.TagSecretsResultData;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.observers.TagObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

public class TagSecretListActivity extends BaseMimiActivity {
    /**
     * Shared stored module for this circle and tag; every adapter refresh here reads getFeeds()
     * from it.
     */
    private FeedModule feedModule;
    private String tag;
    private Circle circle;
    private LabelSecretsService tagRepository;

    private XListView listView;
    private View emptyView;

    private SecretCardAdapter adapter;

    public static void start(Context context, Circle circle, String tag) {
        Intent intent = new Intent(context, TagSecretListActivity.class);
        intent.putExtra("circle", circle);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_feed);
        initViews();
        // The circle is used right away for the subtitle and the key, so callers must pass a
        // non-null circle.
        Bundle bundle = getIntent().getExtras();
        circle = (Circle) bundle.get("circle");
        tag = (String) bundle.get("tag");
        setTitle(tag);
        setActionBarSubtitle(circle.getName());

        // The key is built from the same circle id and tag that isTag compares in load results.
        feedModule = appFacade.getAccountManager().getFeedModuleStorage().getFeedModule(FeedType.TAG, LabelSecretsService.makeTagKey(circle.getId(), tag));
        // Registered before the reload, so storage changes caused by the first load reach the
        // adapter.
        appFacade.getFeedStorage().registerObserver(dataChangeObserver);

        tagRepository = HandlerRegistry.getInstance().getLabelSecretsService();
        tagRepository.addObserver(tagObserver);

        tagRepository.reloadSecrets(circle.getId(), tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The user's own circle is looked up by the circle's type; any other circle type leaves
        // myCircle null and adds no publish item. The ids are compared with the null-safe
        // StringUtils.equals.
        Circle myCircle = null;
        if (circle instanceof OrganizationV2) {
            myCircle = userService.getMyOrganizationV2();
        } else if (circle instanceof Crowd) {
            myCircle = userService.getUserSettings().getProfile().getAppCrowd();
        }

        if (myCircle != null && StringUtils.equals(myCircle.getId(), circle.getId())) {
            addActionBarItem(new MimiMenuItem("publishSecret", R.drawable.ic_action_new_secret, getString(R.string.action_publish_secret)));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        if ("publishSecret".equals(item.getKey())) {
            // The publish item exists only for an OrganizationV2 or a Crowd, so every circle that
            // is not an OrganizationV2 here is a crowd.
            FeedType feedType = circle instanceof OrganizationV2 ? FeedType.ORGANIZATION : FeedType.CROWD;
            PublishSecretActivity.startWithTag(this, circle, tag, feedType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result with request code 0 re-feeds the adapter from the module.
        if (resultCode == RESULT_OK && requestCode == 0) {
            adapter.setFeeds(feedModule.getFeeds());
        }
    }

    @Override
    protected void onDestroy() {
        // Both observers are removed so that the shared service and storage stop calling back into
        // this activity.
        if (tagRepository != null) {
            tagRepository.deleteObserver(tagObserver);
        }

        appFacade.getFeedStorage().unregisterObserver(dataChangeObserver);

        if (listView != null) {
            listView.setOnRefreshListener(null);
            listView.setOnRefreshListener(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        listView = (XListView) findViewById(R.id.list_view);
        // Load-more starts off; doUpdateLoadRequest turns it on or off from each result's
        // isEnableLoadMore flag.
        listView.setLoadMoreEnabled(false);
        adapter = new SecretCardAdapter(this, FeedType.TAG, new SecretCardView.OnSecretCardClickListener(this) {
            @Override
            protected void onTagClick(String s) {
                adapter.handleTagClick(s);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // A like that returns false removes the card from the list, while a dislike that
                // returns true removes it.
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


        });
        listView.setAdapter(adapter);
        setupListeners();
    }

    private TagObserver tagObserver = new TagObserver() {
        @Override
        protected void onLoadSecretsStart(BaseResponse response) {
            TagSecretsResultData result = (TagSecretsResultData) response.getData();
            // The service is shared by every tag screen, so only results for this circle and tag
            // are handled.
            if (isTag(result.getCircleId(), result.getTag())) {
                listView.showRefreshing();
                // On a reload start the adapter is re-fed at once from the module.
                if (result.getFeedEvent() == FeedEvent.RELOAD) {
                    adapter.setFeeds(feedModule.getFeeds());
                }
            }
        }

        @Override
        protected void onLoadSecretsSuccess(BaseResponse response) {
            TagSecretsResultData result = (TagSecretsResultData) response.getData();
            if (isTag(result.getCircleId(), result.getTag())) {
                doUpdateLoadRequest(result);

                if (result.getFeedEvent() == FeedEvent.RELOAD) {
                    // Only a reload decides the empty view: it shows when the module has no feeds
                    // and hides otherwise.
                    AppUtils.setVisibilityIfChanged(emptyView, AppUtils.isNullOrEmpty(feedModule.getFeeds()) ? View.VISIBLE : View.GONE);
                }
            }
        }


        @Override
        protected void onLoadSecretsError(BaseResponse response) {
            TagSecretsResultData result = (TagSecretsResultData) response.getData();
            if (isTag(result.getCircleId(), result.getTag())) {
                doUpdateLoadRequest(result);
                if (StringUtils.isNotBlank(response.getErrMsg())) {
                    contextHelper.showToast(response.getErrMsg(), Toast.LENGTH_LONG);
                } else {
                    contextHelper.showToast(R.string.toast_load_failed, Toast.LENGTH_SHORT);
                }
            }
        }

        private boolean isTag(String circleId, String tag) {
            return StringUtils.equals(TagSecretListActivity.this.circle.getId(), circleId) &&
                    StringUtils.equals(TagSecretListActivity.this.tag, tag);
        }

        // Resets the list controls after a load. REFRESH stops the refresh spinner and keeps the
        // load-more state; LOAD_MORE leaves the spinner and applies isEnableLoadMore; any other
        // event, such as RELOAD, does both. stopLoadMore runs in every case.
        private void doUpdateLoadRequest(TagSecretsResultData result) {
            listView.setRefreshEnabled(true);
            FeedEvent requestEvent = result.getFeedEvent();
            if (requestEvent != FeedEvent.LOAD_MORE) {
                listView.setRefreshing(false);
            }
            if (requestEvent != FeedEvent.REFRESH) {
                listView.setLoadMoreEnabled(result.isEnableLoadMore());
            }
            listView.stopLoadMore();
        }
    };

    private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            // Storage notifications carry a page id; only one matching this module's page re-feeds
            // the adapter.
            if (StringUtils.equals(feedModule.getPageId(), data.getId())) {
                if (adapter != null) {
                    adapter.setFeeds(feedModule.getFeeds());
                }
            }
        }
    };

    private void setupListeners() {
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for secrets newer than the module's max id, and load-more asks
                // for older ones below its min id.
                tagRepository.refreshSecrets(circle.getId(), tag, feedModule.getTagExtra().getMaxId());
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                tagRepository.loadMoreSecrets(circle.getId(), tag, feedModule.getTagExtra().getMinId());
            }
        });

    }
}
