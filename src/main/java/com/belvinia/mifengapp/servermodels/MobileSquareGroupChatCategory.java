/*
 * Holds a category's id and name as read-only strings. Only the package-private empty constructor
 * exists, so code outside this package cannot create one.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * A category of the group chat square.
 */
public class MobileSquareGroupChatCategory implements Serializable {

    /**
     * Held at 1 so serialized instances keep reading back while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    MobileSquareGroupChatCategory() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
