package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircleCategory;

import java.util.List;

/**
 * The categories of a circle.
 */
public class CategoriesResp {

    private List<MobileCircleCategory> categories;

    public List<MobileCircleCategory> getCategories() {
        return categories;
    }
}
