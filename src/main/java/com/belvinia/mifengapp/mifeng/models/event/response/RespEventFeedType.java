/*
 * Response event that carries a list of feedback types with the base status. It uses the feedback
 * package's FeedType, not the secret package's FeedType used by RespEventCircleFeeds.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.feedback.FeedType;

import java.util.List;

public class RespEventFeedType extends BaseRespEvent {
    /**
     * Null until setFeedbackTypes is called.
     */
    private List<FeedType> feedbackTypes;

    public interface Listener {
        void onEvent(RespEventFeedType respEventFeedType);
    }

    public RespEventFeedType(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public List<FeedType> getFeedbackTypes() {
        return feedbackTypes;
    }

    public void setFeedbackTypes(List<FeedType> feedbackTypes) {
        this.feedbackTypes = feedbackTypes;
    }
}
