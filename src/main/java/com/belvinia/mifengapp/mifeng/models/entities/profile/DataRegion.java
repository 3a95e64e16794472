/*
 * Wraps an ArrayList of GlobalLocation entries in a Serializable holder. The constructor and the
 * chainable setter store the list as given, and the no-argument constructor leaves it null.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.io.Serializable;
import java.util.ArrayList;

public class DataRegion implements Serializable {

    private ArrayList<GlobalLocation> dataRegion;

    public DataRegion(ArrayList<GlobalLocation> dataRegion) {
        this.dataRegion = dataRegion;
    }

    public DataRegion() {
    }

    public ArrayList<GlobalLocation> getDataRegion() {
        return dataRegion;
    }

    public DataRegion setDataRegion(ArrayList<GlobalLocation> dataRegion) {
        this.dataRegion = dataRegion;
        return this;
    }
}
