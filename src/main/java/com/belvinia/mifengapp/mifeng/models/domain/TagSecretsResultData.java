/*
 * Plain data holder pairing a circle id and a tag with the FeedEvent behind a load and a flag for
 * whether more pages may load. It has no logic, and each field keeps its Java default (false or
 * null) until set.
 */
package com.belvinia.mifengapp.mifeng.models.domain;

public class TagSecretsResultData {


    private boolean enableLoadMore;

    private String circleId;

    private String tag;

    /**
     * Records which FeedEvent produced these results.
     */
    private FeedEvent feedEvent;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FeedEvent getFeedEvent() {
        return feedEvent;
    }

    public void setFeedEvent(FeedEvent feedEvent) {
        this.feedEvent = feedEvent;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }
}
