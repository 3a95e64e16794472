package com.belvinia.mifengapp.mifeng.models.entities.circle;

/**
 * The tabs of the user guide: the instructions, and the community convention.
 */
public enum UserGuidType {
    USER_GUID_TYPE("使用说明"),
    COMMUNITY_CONVENTION_TYPE("社区公约");

    private final String title;

    UserGuidType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
