/*
 * Serializable wrapper around a single Bibi, with no logic beyond its getter and setter.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import java.io.Serializable;

public class BibiData implements Serializable{
    private Bibi bibi;

    public Bibi getBibi() {
        return bibi;
    }

    public void setBibi(Bibi bibi) {
        this.bibi = bibi;
    }
}
