/*
 * Holds one feedback category as an id and a display name; it has getters only and no setter or
 * constructor to fill them.
 */
package com.belvinia.mifengapp.mifeng.models.entities.feedback;

import java.io.Serializable;

/**
 * A feedback category the server offers.
 */
public class FeedType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
