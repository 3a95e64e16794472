/*
 * Holds the head of a recommendation group: id, parent id, title, a type string, a has-children
 * flag and a show-more flag. Two static factories fill it, one from a SubRecommenders and one from
 * a Recommender, each copying the source name into headTitle. Only these factories write
 * hasChildren and isShowMore, which have no setters; the parse factory sets isShowMore true and
 * parseModel sets it false. The constructors leave both flags false.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

public class RecommendHeadModel {

    private String id;
    private String parentId;
    private String headTitle;
    private String type;
    private boolean hasChildren;

    private boolean isShowMore;

    public RecommendHeadModel() {
    }

    public RecommendHeadModel(String id, String parentId, String headTitle, String type) {
        this.id = id;
        this.parentId = parentId;
        this.headTitle = headTitle;
        this.type = type;
    }

    /**
     * Leaves type null, unlike the four-argument constructor.
     */
    public RecommendHeadModel(String id, String parentId, String headTitle) {
        this.id = id;
        this.parentId = parentId;
        this.headTitle = headTitle;
    }

    public String getId() {
        return id;
    }

    public RecommendHeadModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public RecommendHeadModel setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public RecommendHeadModel setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
        return this;
    }

    public String getType() {
        return type;
    }

    public RecommendHeadModel setType(String type) {
        this.type = type;
        return this;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    /**
     * There is no null check, so a null argument throws NullPointerException at the first getter.
     * isShowMore is always true for heads built here.
     */
    public static RecommendHeadModel parse(SubRecommenders subRecommenders) {
        RecommendHeadModel model = new RecommendHeadModel();
        model.id = subRecommenders.getId();
        model.parentId = subRecommenders.getParentId();
        model.headTitle = subRecommenders.getName();
        model.type = subRecommenders.getType();
        model.hasChildren = subRecommenders.isHasChildren();
        model.isShowMore = true;
        return model;
    }


    /**
     * Copies the same fields as parse, but from a Recommender. parentId stays null and isShowMore
     * is fixed at false.
     */
    public static RecommendHeadModel parseModel(final Recommender recommender) {
        RecommendHeadModel model = new RecommendHeadModel();

        model.headTitle = recommender.getName();
        model.type = recommender.getType();
        model.id = recommender.getId();
        model.hasChildren = recommender.isHasChildren();
        model.isShowMore = false;
        return model;
    }
}
