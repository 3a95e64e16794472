/*
 * Response object for discover results that adds a FeedModule, a FeedEvent and a load-more flag to
 * the code and message kept by BaseResponse.
 */
package com.belvinia.mifengapp.mifeng.models.entities.discover;

import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

public class DiscoverResultData extends BaseResponse {
    private FeedModule feedModule;
    private FeedEvent feedEvent;
    private boolean couldLoadMore;

    public DiscoverResultData(int code, String message, FeedModule feedModule, FeedEvent feedEvent) {
        super(code, message);
        this.feedModule = feedModule;
        this.feedEvent = feedEvent;
        // Starts true, so a new result allows fetching another page until setCouldLoadMore(false)
        // is called.
        this.couldLoadMore = true;
    }

    public FeedModule getFeedModule() {
        return feedModule;
    }

    public void setFeedModule(FeedModule feedModule) {
        this.feedModule = feedModule;
    }

    public FeedEvent getFeedEvent() {
        return feedEvent;
    }

    public void setFeedEvent(FeedEvent feedEvent) {
        this.feedEvent = feedEvent;
    }

    public boolean isCouldLoadMore() {
        return couldLoadMore;
    }

    public void setCouldLoadMore(boolean couldLoadMore) {
        this.couldLoadMore = couldLoadMore;
    }

    /**
     * Behaves exactly like the parent's setData. The deprecation marks it for callers, since this
     * class carries its payload in the typed fields.
     */
    @Override
    @Deprecated
    public void setData(Object data) {
        super.setData(data);
    }
}
