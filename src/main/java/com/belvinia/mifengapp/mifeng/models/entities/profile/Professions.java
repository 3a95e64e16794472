/*
 * Wraps an ArrayList of Profession entries. The list is stored as given, stays null after the
 * no-argument constructor, and setProfessions returns this for chaining.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.util.ArrayList;

public class Professions {
    private ArrayList<Profession> professions;

    public Professions() {
    }

    public Professions(ArrayList<Profession> professions) {
        this.professions = professions;
    }

    public ArrayList<Profession> getProfessions() {
        return professions;
    }

    public Professions setProfessions(ArrayList<Profession> professions) {
        this.professions = professions;
        return this;
    }
}
