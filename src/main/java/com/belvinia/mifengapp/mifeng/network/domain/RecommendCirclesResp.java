/*
 * Holds a list of industry names and a list of circle lists; nothing here checks that the two
 * outer lists have the same length.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileRecommendedCircle;

import java.util.List;

/**
 * 推荐环
 */
public class RecommendCirclesResp {

    private List<String> industryNames;
    private List<List<MobileRecommendedCircle>> circles;

    public List<String> getIndustryNames() {
        return industryNames;
    }

    public List<List<MobileRecommendedCircle>> getCircles() {
        return circles;
    }
}
