package com.belvinia.mifengapp.mifeng.models.entities.discover;

/**
 * The tabs of the recommended circles: circles the user can join, and circles he can follow.
 */
public enum RecommendType {
    JOINABLE("可加入"),
    SUBSCRIBABLE("可关注");

    private final String title;

    RecommendType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
