/*
 * Wraps a list of BibiDetail objects, supplied through the constructor or the chaining setter.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import java.util.List;

public class MobileBibiAndBibiKings {
    /**
     * Stored and returned as the same list instance; null when the no-argument constructor is used
     * and no setter call follows.
     */
    private List<BibiDetail> mobileBibiAndBibiKings;


    public MobileBibiAndBibiKings() {
    }

    public MobileBibiAndBibiKings(List<BibiDetail> mobileBibiAndBibiKings) {
        this.mobileBibiAndBibiKings = mobileBibiAndBibiKings;
    }

    public List<BibiDetail> getMobileBibiAndBibiKings() {
        return mobileBibiAndBibiKings;
    }

    public MobileBibiAndBibiKings setMobileBibiAndBibiKings(List<BibiDetail> mobileBibiAndBibiKings) {
        this.mobileBibiAndBibiKings = mobileBibiAndBibiKings;
        return this;
    }
}
