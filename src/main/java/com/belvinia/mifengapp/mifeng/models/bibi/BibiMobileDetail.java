/*
 * Carries the same set of fields as BibiDetail: a Bibi, four MobileFeed lists, a BibiMenuAction
 * display type, two long time markers and an int page mark. Every setter returns this, so values
 * can be chained in one expression, and no setter validates its argument. Getters hand back the
 * stored lists themselves, so a caller's edits change this object.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiMenuAction;
import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

public class BibiMobileDetail {


    private Bibi bibi;
    private List<MobileFeed> fines;
    private List<MobileFeed> kings;
    private List<MobileFeed> secrets;
    private BibiMenuAction showType;
    private List<MobileFeed> bibiKingSecret;
    /**
     * The primitive markers default to 0 when unset, while the object fields stay null until set.
     */
    private long maxTime;
    private long minTime;
    private int pageMark;

    public BibiMobileDetail() {
    }

    public Bibi getBibi() {
        return bibi;
    }

    public BibiMobileDetail setBibi(Bibi bibi) {
        this.bibi = bibi;
        return this;
    }

    public List<MobileFeed> getFines() {
        return fines;
    }

    public BibiMobileDetail setFines(List<MobileFeed> fines) {
        this.fines = fines;
        return this;
    }

    public List<MobileFeed> getKings() {
        return kings;
    }

    public BibiMobileDetail setKings(List<MobileFeed> kings) {
        this.kings = kings;
        return this;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public BibiMobileDetail setSecrets(List<MobileFeed> secrets) {
        this.secrets = secrets;
        return this;
    }

    public BibiMenuAction getShowType() {
        return showType;
    }

    /**
     * Unlike BibiDetail.setShowType, this setter returns this, so it chains like the rest.
     */
    public BibiMobileDetail setShowType(BibiMenuAction showType) {
        this.showType = showType;
        return this;
    }

    public List<MobileFeed> getBibiKingSecret() {
        return bibiKingSecret;
    }

    public BibiMobileDetail setBibiKingSecret(List<MobileFeed> bibiKingSecret) {
        this.bibiKingSecret = bibiKingSecret;
        return this;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public BibiMobileDetail setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public long getMinTime() {
        return minTime;
    }

    public BibiMobileDetail setMinTime(long minTime) {
        this.minTime = minTime;
        return this;
    }

    public int getPageMark() {
        return pageMark;
    }

    public BibiMobileDetail setPageMark(int pageMark) {
        this.pageMark = pageMark;
        return this;
    }
}
