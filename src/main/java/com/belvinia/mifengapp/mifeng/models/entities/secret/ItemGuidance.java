/*
 * Groups a list of guidances with the two positions at which the card is placed. The list can be
 * set only through the public constructor, and both positions can be changed afterwards.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import java.io.Serializable;
import java.util.List;

public class ItemGuidance implements Serializable {

    private static final long serialVersionUID = -7672527698440791967L;

    //显示几条后卡片引导类
    private int displayItemPosition;
    //显示在哪个位置的卡片引导位置
    private int displayPosition;
    private List<Guidance> guidances;

    /**
     * The package-private no-arg constructor leaves both positions at 0 and the list null.
     */
    ItemGuidance(){
    }

    /**
     * displayPosition comes first here, unlike the field order, so check the argument order at
     * call sites.
     */
    public ItemGuidance(int displayPosition, int displayItemPosition, List<Guidance> guidances) {
        this.displayPosition = displayPosition;
        this.displayItemPosition = displayItemPosition;
        this.guidances = guidances;
    }

    public int getDisplayItemPosition() {
        return displayItemPosition;
    }

    public void setDisplayItemPosition(int displayItemPosition) {
        this.displayItemPosition = displayItemPosition;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    public List<Guidance> getGuidances() {
        return guidances;
    }

    public void setDisplayPosition(int displayPosition) {
        this.displayPosition = displayPosition;
    }
}
