/*
 * Pairs one Bibi with a single MobileFeed, unlike BibiDetail, which keeps bibiKingSecret as a
 * list; both setters return void.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.servermodels.MobileFeed;

public class Bibis {
    private Bibi bibi;
    private MobileFeed bibiKingSecret;

    public MobileFeed getBibiKingSecret() {
        return bibiKingSecret;
    }

    public void setBibiKingSecret(MobileFeed bibiKingSecret) {
        this.bibiKingSecret = bibiKingSecret;
    }

    public void setBibi(Bibi bibi) {
        this.bibi = bibi;
    }

    public Bibi getBibi() {
        return bibi;
    }
}
