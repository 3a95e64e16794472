/*
 * Bundles a Recommender with an allData flag and a nextMark string. The two-argument constructor
 * leaves nextMark null, and every setter returns this so an instance can be filled in one chain.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

public class MoreRecommend {

    private boolean allData;
    private String nextMark;
    private Recommender recommender;

    public MoreRecommend() {
    }

    public MoreRecommend(boolean allData, Recommender recommender) {
        this.allData = allData;
        this.recommender = recommender;
    }

    public boolean isAllData() {
        return allData;
    }

    public MoreRecommend setAllData(boolean allData) {
        this.allData = allData;
        return this;
    }

    public Recommender getRecommender() {
        return recommender;
    }

    public MoreRecommend setRecommender(Recommender recommender) {
        this.recommender = recommender;
        return this;
    }

    public String getNextMark() {
        return nextMark;
    }

    public MoreRecommend setNextMark(String nextMark) {
        this.nextMark = nextMark;
        return this;
    }
}
