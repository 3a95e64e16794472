/*
 * Serializable holder for one find-circle entry: a type code, an image id, a name, a color id, a
 * selection flag and a position. Every setter returns this, so an entry can be built in one
 * chained expression, for example new FindCircle().setName(n).setPosition(2). Nothing checks the
 * int values; they mean whatever the caller stores.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.io.Serializable;

public class FindCircle implements Serializable {

    private int type;
    private int circleImg;
    private String name;
    private int colorId;
    private boolean isSelected;
    private int position;

    public int getCircleImg() {
        return circleImg;
    }

    public FindCircle setCircleImg(int circleImg) {
        this.circleImg = circleImg;
        return this;
    }

    public int getType() {
        return type;
    }

    public FindCircle setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public FindCircle setName(String name) {
        this.name = name;
        return this;
    }

    public int getColorId() {
        return colorId;
    }

    public FindCircle setColorId(int colorId) {
        this.colorId = colorId;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public FindCircle setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public FindCircle setPosition(int position) {
        this.position = position;
        return this;
    }

}
