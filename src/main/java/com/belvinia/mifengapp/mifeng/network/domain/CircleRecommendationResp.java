package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Recommender;

/**
 * A page of recommended circles and the mark of the next page.
 */
public class CircleRecommendationResp {

    private Recommender recommender;
    private boolean allData;
    private String nextMark;

    public Recommender getRecommender() {
        return recommender;
    }

    public boolean isAllData() {
        return allData;
    }

    public String getNextMark() {
        return nextMark;
    }
}
