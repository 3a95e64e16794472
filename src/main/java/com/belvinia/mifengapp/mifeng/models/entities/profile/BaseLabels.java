/*
 * Holds one label entry whose fields are all kept as strings, together with an ArrayList of
 * SubLabel children. Each setter stores its argument and returns this, so calls can be chained.
 * The getters hand back the stored values, including the same list object. Nothing in the class
 * checks or converts any field, so a caller gets back exactly what was stored.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.util.ArrayList;

public class BaseLabels {
        /**
         * Stores every argument as given, so a null list or a null field stays null. The
         * no-argument constructor below instead leaves all seven fields null until the setters
         * fill them.
         */
        public BaseLabels(String id, String labelName, String parentId, String sort, String isPublish, String creationTime, ArrayList<SubLabel> subLabels) {
        this.id = id;
        this.labelName = labelName;
        this.parentId = parentId;
        this.sort = sort;
        this.isPublish = isPublish;
        this.creationTime = creationTime;
        this.subLabels = subLabels;
    }

    public BaseLabels() {
    }

    private String id;
    private String labelName;
    private String parentId;
    private String sort;
    private String isPublish;
    private String creationTime;
    private ArrayList<SubLabel> subLabels;

    public String getId() {
        return id;
    }

    public BaseLabels setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabelName() {
        return labelName;
    }

    public BaseLabels setLabelName(String labelName) {
        this.labelName = labelName;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public BaseLabels setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public BaseLabels setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public String getIsPublish() {
        return isPublish;
    }

    public BaseLabels setIsPublish(String isPublish) {
        this.isPublish = isPublish;
        return this;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public BaseLabels setCreationTime(String creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public ArrayList<SubLabel> getSubLabels() {
        return subLabels;
    }

    public BaseLabels setSubLabels(ArrayList<SubLabel> subLabels) {
        this.subLabels = subLabels;
        return this;
    }
}
