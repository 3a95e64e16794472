/*
 * Holds a circle with its list of tag strings and a background color. parse builds it from the
 * server's MobileCircleLabels; the setters let other code fill or change the fields.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.servermodels.MobileCircleLabels;

import java.io.Serializable;
import java.util.List;

/**
 * The hot tags of a circle, shown as a feed card. Stored as JSON in the feed's extra.
 */
public class CircleTags implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Circle circle;

    private List<String> tags;

    /**
     * parse leaves this at 0; only setBgColor gives it another value.
     */
    private int bgColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public static CircleTags parse(MobileCircleLabels mobileCircleLabels) {
        CircleTags circleTags = new CircleTags();
        circleTags.id = mobileCircleLabels.getId();
        // Circle.parseCircle converts the nested server circle.
        circleTags.circle = Circle.parseCircle(mobileCircleLabels.getCircle());
        // The server's label list is assigned as is, so the tags and the server model hold the
        // same list object.
        circleTags.tags = mobileCircleLabels.getLabels();
        return circleTags;
    }
}
