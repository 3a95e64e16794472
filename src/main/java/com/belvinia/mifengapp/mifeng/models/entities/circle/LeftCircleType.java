/*
 * Holds one left-side heading entry: id, name, parent id, a type string, a has-children flag and a
 * selection flag. Every setter returns this, so the setters can be chained. The three constructors
 * set nothing, the name alone, or the four string fields; each of them leaves both flags false
 * until their setters run.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

/**
 * 左侧父标题
 */
public class LeftCircleType {
    private String id;
    private String name;
    private String parentId;
    private String type;
    private boolean hasChildren;
    private boolean isSelected;

    /**
     * Reads false until setHasChildren is called; none of the constructors sets it.
     */
    public boolean isHasChildren() {
        return hasChildren;
    }

    public LeftCircleType setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Writes the field without "this." because the parameter is named differently; like the other
     * setters, it returns this for chaining.
     */
    public LeftCircleType setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }


    public LeftCircleType() {
    }

    public LeftCircleType(String name) {
        this.name = name;
    }

    /**
     * parentId links this entry to another entry's id, and the type string is stored as given
     * without checks.
     */
    public LeftCircleType(String id, String name, String parentId, String type) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public LeftCircleType setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public LeftCircleType setName(String name) {
        this.name = name;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public LeftCircleType setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getType() {
        return type;
    }

    public LeftCircleType setType(String type) {
        this.type = type;
        return this;
    }
}
