/*
 * Groups a list of circles under a type string. setType and setCircles return this for chaining,
 * and the list is stored and returned by reference.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.util.List;

public class ManageCircles {

    private String type;
    private List<Circle> circles;

    public ManageCircles() {
    }

    public ManageCircles(String type, List<Circle> circles) {
        this.type = type;
        this.circles = circles;
    }

    public String getType() {
        return type;
    }

    public ManageCircles setType(String type) {
        this.type = type;
        return this;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public ManageCircles setCircles(List<Circle> circles) {
        this.circles = circles;
        return this;
    }
}
