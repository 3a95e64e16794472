/*
 * Wraps a single BibiDetail, set through the constructor or the chaining setter; the no-argument
 * constructor leaves it null.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

public class MobileBibiAndBibiKing {

    private BibiDetail bibiDetail;

    public MobileBibiAndBibiKing() {
    }

    public MobileBibiAndBibiKing(BibiDetail bibiDetail){
        this.bibiDetail = bibiDetail;
    }
    public BibiDetail getBibiDetail() {
        return bibiDetail;
    }

    public MobileBibiAndBibiKing setBibiDetail(BibiDetail bibiDetail) {
        this.bibiDetail = bibiDetail;
        return this;
    }
}
