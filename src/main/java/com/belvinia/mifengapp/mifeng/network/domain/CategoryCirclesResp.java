package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;

import java.util.List;

/**
 * A page of the organizations in a category, with their total count.
 */
public class CategoryCirclesResp {

    private List<MobileOrganizationV2> circles;
    private int totalCount;

    public List<MobileOrganizationV2> getCircles() {
        return circles;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
