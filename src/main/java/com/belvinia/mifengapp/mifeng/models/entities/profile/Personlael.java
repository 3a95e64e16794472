/*
 * Groups two lists of BaseLabels, one under portraitLabels and one under interestLabels. Both stay
 * null after the no-argument constructor. Each setter stores the list as given and returns this,
 * so both can be set in one chain.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.util.ArrayList;

public class Personlael {
    public Personlael(ArrayList<BaseLabels> portraitLabels, ArrayList<BaseLabels> interestLabels) {
        this.portraitLabels = portraitLabels;
        this.interestLabels = interestLabels;
    }

    public Personlael() {
    }

    private ArrayList<BaseLabels> portraitLabels;
    private ArrayList<BaseLabels> interestLabels;

    public ArrayList<BaseLabels> getPortraitLabels() {
        return portraitLabels;
    }

    public Personlael setPortraitLabels(ArrayList<BaseLabels> portraitLabels) {
        this.portraitLabels = portraitLabels;
        return this;
    }

    public ArrayList<BaseLabels> getInterestLabels() {
        return interestLabels;
    }

    public Personlael setInterestLabels(ArrayList<BaseLabels> interestLabels) {
        this.interestLabels = interestLabels;
        return this;
    }
}
