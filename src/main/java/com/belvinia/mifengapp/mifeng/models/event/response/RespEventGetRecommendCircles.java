/*
 * Response event holding a Recommender with the base status. The Recommender is set either by the
 * three-argument constructor or by the chaining setter; the two-argument constructor leaves it
 * null.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Recommender;

/**
 * 获取推荐的圈列表
 */
public class RespEventGetRecommendCircles extends BaseRespEvent {
    public interface Listener {
        void onEvent(RespEventGetRecommendCircles object);
    }

    public RespEventGetRecommendCircles(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    private Recommender recommender;

    /**
     * Equivalent to calling the two-argument constructor and then setRecommender(recommender).
     */
    public RespEventGetRecommendCircles(int statusCode, String errMsg, Recommender recommender){
        super(statusCode,errMsg);
        this.recommender = recommender;
    }

    public Recommender getRecommender() {
        return recommender;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public RespEventGetRecommendCircles setRecommender(Recommender recommender) {
        this.recommender = recommender;
        return this;
    }
}
