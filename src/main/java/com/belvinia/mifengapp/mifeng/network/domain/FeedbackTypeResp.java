/*
 * Holds the list of feedback types, with a setter that replaces the whole list.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.feedback.FeedType;

import java.util.ArrayList;

/**
 * 反馈类型的内部封装
 */
public class FeedbackTypeResp {

    /**
     * Declared as ArrayList rather than List, so any list assigned through the setter must be that
     * concrete type.
     */
    private ArrayList<FeedType> feedType;

    public ArrayList<FeedType> getFeedType() {
        return feedType;
    }

    public void setFeedType(ArrayList<FeedType> feedType) {
        this.feedType = feedType;
    }
}
