/*
 * Holds a group chat category of the square as an id and a name. The static factory copies both
 * from the server model, and with no setters the copy cannot change afterwards through this class.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.servermodels.MobileSquareGroupChatCategory;

import java.io.Serializable;

/**
 * Client side of MobileSquareGroupChatCategory.
 */
public class SquareGroupChatCategory implements Serializable {

    /**
     * Fixed at 1 so the serialized form does not depend on a computed id that changes with
     * unrelated edits to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for a null category.
     */
    public static SquareGroupChatCategory parseSquareGroupChatCategory(MobileSquareGroupChatCategory mobileCategory) {
        if (mobileCategory == null) {
            return null;
        }
        SquareGroupChatCategory category = new SquareGroupChatCategory();
        category.id = mobileCategory.getId();
        category.name = mobileCategory.getName();
        return category;
    }
}
