/*
 * Holds one mutable list of PremiumType entries, which stays null until setTab is called.
 */
package com.belvinia.mifengapp.mifeng.models.entities.hot;

import java.util.ArrayList;

public class PremiumList {
    private ArrayList<PremiumType> tab;

    public ArrayList<PremiumType> getTab() {
        return tab;
    }

    public void setTab(ArrayList<PremiumType> tab) {
        this.tab = tab;
    }
}
