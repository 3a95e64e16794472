/*
 * Holds one named, typed recommender node with an id, a children flag and a list of
 * SubRecommenders. Setters return this so that calls can be chained.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.util.List;

public class Recommender {
    private String name;
    private List<SubRecommenders> subRecommenders;
    private String type;
    private String id;
    private boolean hasChildren;

    public Recommender() {
    }

    /**
     * Leaves id null and hasChildren false, and stores the given list reference as it is.
     */
    public Recommender(String name, List<SubRecommenders> subTopics, String type) {
        this.name = name;
        this.subRecommenders = subTopics;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Recommender setName(String name) {
        this.name = name;
        return this;
    }

    public List<SubRecommenders> getSubRecommenders() {
        return subRecommenders;
    }

    public Recommender setSubRecommenders(List<SubRecommenders> subRecommenders) {
        this.subRecommenders = subRecommenders;
        return this;
    }

    public String getType() {
        return type;
    }

    public Recommender setType(String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public Recommender setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public Recommender setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
        return this;
    }

    /**
     * Appends the other node's sub-recommenders to this list only when the ids are equal; a null
     * argument or a different id leaves this node unchanged. The argument's id must be non-null
     * because equals is called on it. This node's list must be non-null and mutable because addAll
     * edits it in place. Entries already present are appended again.
     */
    public void merge(Recommender recommenderAPI){
        if(recommenderAPI == null){
            return;
        }
        if(!recommenderAPI.getId().equals(this.getId())){
            return;
        }
        this.subRecommenders.addAll(recommenderAPI.getSubRecommenders());
    }
}
