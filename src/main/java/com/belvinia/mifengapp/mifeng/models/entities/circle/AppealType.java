/*
 * Maps each appeal kind to the relative path segment returned by url().
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

public enum AppealType {
    MODIFY_GENDER("appeal/gender"),
    MODIFY_ORG("appeal/organization");

    private String url;

    AppealType(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
