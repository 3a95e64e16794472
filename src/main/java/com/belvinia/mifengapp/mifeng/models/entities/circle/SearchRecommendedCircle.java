/*
 * Plain holder for a server MobileCircle found by circle search, with joined and subscription
 * flags and a description, each set through its own setter.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileCircle;

/**
 * 圈搜索
 * 推荐的圈的实体
 */
public class SearchRecommendedCircle {
    private MobileCircle circle;
    private boolean isJoin;
    private boolean isSubscription;
    private String description;

    public void setCircle(MobileCircle circle) {
        this.circle = circle;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Package-private, so code outside this package builds instances with a circle; the flags then
     * start false and description starts null.
     */
    SearchRecommendedCircle() {}

    public SearchRecommendedCircle(MobileCircle circle) {
        this.circle = circle;
    }

    public MobileCircle getCircle() {
        return circle;
    }
}
