/*
 * Describes one child label with the same string fields as BaseLabels plus a selection flag, and
 * is Serializable. getPublicId derives a key from the parent id and the label's own id. Every
 * setter returns this for chaining.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.io.Serializable;

public class SubLabel implements Serializable {

    /**
     * Does not touch isSelected, so a label built here starts unselected.
     */
    public SubLabel(String id, String labelName, String parentId, String sort, String isPublish, String creationTime) {
        this.id = id;
        this.labelName = labelName;
        this.parentId = parentId;
        this.sort = sort;
        this.isPublish = isPublish;
        this.creationTime = creationTime;
    }

    public SubLabel() {
    }


    /**
     * 表示标签是否被选中，默认情况下为false
     */
    private boolean isSelected;

    private String id;
    private String labelName;
    private String parentId;
    private String sort;
    private String isPublish;
    private String creationTime;

    /**
     * Joins parentId, an underscore and id, read through the getters. For parentId 5 and id 12 the
     * result is 5_12; a null part appears as the text null, as in null_12.
     */
    public String getPublicId() {
        return getParentId() + "_" + getId();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only this setter changes the selection; none of the other setters resets it.
     */
    public SubLabel setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public String getId() {
        return id;
    }

    public SubLabel setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabelName() {
        return labelName;
    }

    public SubLabel setLabelName(String labelName) {
        this.labelName = labelName;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public SubLabel setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public SubLabel setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public String getIsPublish() {
        return isPublish;
    }

    public SubLabel setIsPublish(String isPublish) {
        this.isPublish = isPublish;
        return this;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public SubLabel setCreationTime(String creationTime) {
        this.creationTime = creationTime;
        return this;
    }
}
