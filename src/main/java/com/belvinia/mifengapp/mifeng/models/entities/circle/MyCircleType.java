package com.belvinia.mifengapp.mifeng.models.entities.circle;

/**
 * The tabs of "my circles": circles joined, and circles followed.
 */
public enum MyCircleType {
    JOINCIRCLE("加入的圈子"),
    FOLLOWCIRCLE("关注的圈子");

    private final String title;

    MyCircleType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
