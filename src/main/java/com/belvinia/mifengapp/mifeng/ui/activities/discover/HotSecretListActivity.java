/*
 * Hot feed list in which each loading hook passes the stored HOT module, with no circle id, to the
 * shared feed handler, and load more is always allowed.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.discover;

import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;

public class HotSecretListActivity extends BaseDiscoverSecretListActivity {
    @Override
    protected void loadFeed() {
        feedManager.reloadFeed(getCurrentFeedModule());
    }

    @Override
    protected void refreshFeed() {
        feedManager.refreshFeed(getCurrentFeedModule());
    }

    @Override
    protected void loadMore() {
        feedManager.loadMoreFeed(getCurrentFeedModule());
    }

    @Override
    protected FeedModule getCurrentFeedModule() {
        // The module is fetched from storage on every call, with a null circle id, rather than
        // kept in a field.
        return appFacade.getFeedModuleStorage().getFeedModule(FeedType.HOT,null);
    }

    @Override
    protected void onFeedLoaded(DiscoverResultData data) {
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

}
