/*
 * Pairs a category name with the crowds listed under it; both are fixed at construction, and the
 * list is kept and returned by reference, so a caller's later changes to it show through.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.util.List;

public class CrowdEntry {
    private String crwodCategoryName;
    private List<Crowd> crowds;

    public CrowdEntry(String crwodCategoryName, List<Crowd> crowds) {
        this.crwodCategoryName = crwodCategoryName;
        this.crowds = crowds;
    }

    public String getCrwodCategoryName() {
        return crwodCategoryName;
    }

    public List<Crowd> getCrowds() {
        return crowds;
    }
}
