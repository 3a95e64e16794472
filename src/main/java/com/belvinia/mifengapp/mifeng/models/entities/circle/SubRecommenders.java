/*
 * Intermediate node of the recommender tree: it sits in a Recommender's list and holds its own
 * list of SubCircle children. It also holds an optional MobileCircle, which SubCircle.parse wraps.
 * parentId is stored only as a string, and the class keeps no reference to its parent. All setters
 * return this for chaining.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

public class SubRecommenders {
    private String id;
    private String name;
    private String parentId;
    /**
     * Holds SubCircle children, one level below this node.
     */
    private List<SubCircle> subRecommenders;
    private String type;
    private MobileCircle circle;
    /**
     * Stored flag, not computed from subRecommenders; callers set it separately from the list.
     */
    private boolean hasChildren;

    public SubRecommenders() {
    }

    /**
     * Leaves circle null and hasChildren false; SubCircle.parse then wraps a null circle for this
     * node.
     */
    public SubRecommenders(String id, String name, String parentId, List<SubCircle> subTopics, String type) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.subRecommenders = subTopics;
        this.type = type;
    }

    /**
     * Same as the five-argument form, but also stores the circle that SubCircle.parse later reads.
     */
    public SubRecommenders(String id, String name, String parentId, List<SubCircle> subTopics, String type, MobileCircle circle) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.subRecommenders = subTopics;
        this.type = type;
        this.circle = circle;
    }

    public List<SubCircle> getSubRecommenders() {
        return subRecommenders;
    }

    public SubRecommenders setSubRecommenders(List<SubCircle> subRecommenders) {
        this.subRecommenders = subRecommenders;
        return this;
    }

    public String getId() {
        return id;
    }

    public SubRecommenders setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public SubRecommenders setName(String name) {
        this.name = name;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public SubRecommenders setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getType() {
        return type;
    }

    public SubRecommenders setType(String type) {
        this.type = type;
        return this;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public SubRecommenders setCircle(MobileCircle circle) {
        this.circle = circle;
        return this;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public SubRecommenders setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
        return this;
    }
}
