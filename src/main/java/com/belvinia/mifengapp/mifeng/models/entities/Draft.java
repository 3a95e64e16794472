/*
 * Plain holder pairing an id with its unsent content, both freely settable.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

/**
 * Unsent text kept per id (table draft).
 */
public class Draft {

    private String id;

    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
