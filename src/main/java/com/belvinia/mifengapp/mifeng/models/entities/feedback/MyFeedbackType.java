package com.belvinia.mifengapp.mifeng.models.entities.feedback;

/**
 * The tabs of the feedback screen: the feedback list, and the privacy page.
 */
public enum MyFeedbackType {
    FEEDBACK("意见反馈"),
    PRIVACY("隐私政策");

    private final String title;

    MyFeedbackType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
