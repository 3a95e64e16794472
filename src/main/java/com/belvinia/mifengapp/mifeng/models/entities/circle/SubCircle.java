/*
 * Represents one child circle entry with an id, a parent id, a type and a server MobileCircle. The
 * static parse methods build these from SubRecommenders, copy only the circle, and leave id,
 * parentId and type null.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;
import java.util.List;

public class SubCircle {
    private String id;
    private String parentId;
    private String type;
    private MobileCircle circle;

    public SubCircle() {
    }

    public SubCircle(MobileCircle circle) {
        this.circle = circle;
    }

    public SubCircle(String id, String parentId, String type, MobileCircle circle) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.circle = circle;
    }

    public String getId() {
        return id;
    }

    public SubCircle setId(String id) {
        this.id = id;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public SubCircle setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getType() {
        return type;
    }

    public SubCircle setType(String type) {
        this.type = type;
        return this;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public SubCircle setCircle(MobileCircle circle) {
        this.circle = circle;
        return this;
    }

    /**
     * Returns null for a null input; otherwise wraps the input's circle, which may itself be null.
     */
    public static SubCircle parse(SubRecommenders subRecommenders){
        if(subRecommenders == null)
            return null;
        return new SubCircle(subRecommenders.getCircle());
    }

    /**
     * A null or empty input yields null, not an empty list, so callers must null-check the result,
     * unlike RecommendedCircle.parse. Null entries are skipped: an input of [a, null, b] gives two
     * SubCircles in order.
     */
    public static List<SubCircle> parseList(List<SubRecommenders> recommenders){
        List<SubCircle> subCircles = new ArrayList<>();
        if(AppUtils.isNullOrEmpty(recommenders))
            subCircles = null;
        else{
            for (SubRecommenders subRecommenders : recommenders){
                SubCircle subCircle = SubCircle.parse(subRecommenders);
                if(subCircle != null)
                    subCircles.add(subCircle);
            }
        }
        return subCircles;
    }
}
