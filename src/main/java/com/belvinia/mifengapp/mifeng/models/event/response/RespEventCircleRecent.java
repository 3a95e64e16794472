/*
 * Response event for loading recent circles. It carries the base status plus a RecentCircles value
 * supplied after construction through setRecentCircles.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.RecentCircles;

/**
 * Circle最近加载响应事件
 */
public class RespEventCircleRecent extends BaseRespEvent {
    /**
     * Null until setRecentCircles is called; the constructor only sets the status fields.
     */
    private RecentCircles recentCircles;

    public interface Listener {
        void onEvent(RespEventCircleRecent respEventCircleRecent);
    }

    public RespEventCircleRecent(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public RecentCircles getRecentCircles() {
        return recentCircles;
    }

    public void setRecentCircles(RecentCircles recentCircles) {
        this.recentCircles = recentCircles;
    }

}
