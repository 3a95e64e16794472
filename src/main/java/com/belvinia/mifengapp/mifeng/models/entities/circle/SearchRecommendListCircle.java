package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the circles recommended on the circle search screen, shown under its tab name.
 */
public class SearchRecommendListCircle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tabName;

    private List<SearchRecommendedCircle> recommendedCircles;

    public String getTabName() {
        return tabName;
    }

    public List<SearchRecommendedCircle> getRecommendedCircles() {
        return recommendedCircles;
    }
}
