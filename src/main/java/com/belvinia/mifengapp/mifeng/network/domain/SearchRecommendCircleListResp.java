/*
 * Wraps a list of SearchRecommendListCircle entries in the field data; the setter stores the given
 * list reference as is.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendListCircle;

import java.util.List;

public class SearchRecommendCircleListResp {

    private List<SearchRecommendListCircle> data;
    public List<SearchRecommendListCircle> getData() {
        return data;
    }

    public void setData(List<SearchRecommendListCircle> data) {
        this.data = data;
    }
}
