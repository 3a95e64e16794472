/*
 * Carries the outcome of a circle feed load. It holds a time window (minTime and maxTime), a count
 * of new feeds and a feed type. It also has single-circle data (a Circle and its lock info) and
 * multi-circle data (a FeedEvent), as the field comments group them. Everything beyond the base
 * status is filled through setters after construction. Nothing here requires that only one of the
 * single-circle or multi-circle groups be filled. requestEvent and allData are passed through
 * unchanged for the listener to read.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;

/**
 * Circle Feed响应事件
 */
public class RespEventCircleFeeds extends BaseRespEvent {
    /**
     * The bounds are boxed Long, so they are null until set. Unboxing an unset one into a long
     * throws NullPointerException, unlike the int fields, which default to 0.
     */
    private Long minTime;
    private Long maxTime;
    /**
     * Defaults to 0 when the setter is never called, so an unset count reads as "no new feeds".
     */
    private int numNewFeeds;
    /**
     * This FeedType is the one from the secret package, not the feedback package's FeedType used
     * by RespEventFeedType.
     */
    private FeedType feedType;

    //加载单个圈
    private Circle circle;
    private CircleLockInfo circleLockInfo;

    //加载多个圈
    private FeedEvent feedEvent;

    /**
     * A plain int that defaults to 0; this class gives its values no meaning and only stores what
     * setRequestEvent receives.
     */
    private int requestEvent;

    //是否是所有数据
    private boolean allData;

    public interface Listener {
        void onEvent(RespEventCircleFeeds respEventCircleFeeds);
    }

    public RespEventCircleFeeds(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public Long getMinTime() {
        return minTime;
    }

    public void setMinTime(Long minTime) {
        this.minTime = minTime;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(Long maxTime) {
        this.maxTime = maxTime;
    }

    public int getNumNewFeeds() {
        return numNewFeeds;
    }

    public void setNumNewFeeds(int numNewFeeds) {
        this.numNewFeeds = numNewFeeds;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public CircleLockInfo getCircleLockInfo() {
        return circleLockInfo;
    }

    public void setCircleLockInfo(CircleLockInfo circleLockInfo) {
        this.circleLockInfo = circleLockInfo;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public FeedEvent getFeedEvent() {
        return feedEvent;
    }

    public void setFeedEvent(FeedEvent feedEvent) {
        this.feedEvent = feedEvent;
    }

    public int getRequestEvent() {
        return requestEvent;
    }

    public void setRequestEvent(int requestEvent) {
        this.requestEvent = requestEvent;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }
}
