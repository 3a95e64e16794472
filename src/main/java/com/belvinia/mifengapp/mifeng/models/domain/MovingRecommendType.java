/*
 * Two recommendation kinds: friends' current viewing, and popular circles.
 */
package com.belvinia.mifengapp.mifeng.models.domain;

public enum MovingRecommendType {

    /**
     * 朋友正在看
     */
    FRIEND_WATCH,


    /**
     * 热门圈子
     */
    HOT_CIRCLE
}
