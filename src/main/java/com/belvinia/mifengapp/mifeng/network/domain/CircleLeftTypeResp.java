package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;

import java.util.List;

/**
 * The categories of the circle recommendation.
 */
public class CircleLeftTypeResp {

    private List<LeftCircleType> categorys;

    public List<LeftCircleType> getCategorys() {
        return categorys;
    }
}
