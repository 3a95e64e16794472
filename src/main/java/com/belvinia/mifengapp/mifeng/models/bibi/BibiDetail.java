/*
 * Holds one bibi together with its fines, kings, secrets and bibiKingSecret feed lists, a
 * BibiMenuAction display type, and paging markers. BibiDataManager caches these per sort type,
 * reads secrets to build feeds, and on update copies only maxTime, minTime and pageMark onto the
 * cached copy. Setters return this for chaining, except setShowType, which returns void.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiMenuAction;
import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

public class BibiDetail {


    private Bibi bibi;
    private List<MobileFeed> fines;
    private List<MobileFeed> kings;
    /**
     * The only list BibiDataManager.getFeedList parses; if it is null or empty that method returns
     * null.
     */
    private List<MobileFeed> secrets;
    private BibiMenuAction showType;
    private List<MobileFeed> bibiKingSecret;
    /**
     * maxTime, minTime and pageMark default to 0 and are the only fields
     * BibiDataManager.updateBibiDeatil carries over when a detail for the same sort is already
     * cached.
     */
    private long maxTime;
    private long minTime;
    private int pageMark;

    public BibiDetail() {
    }

    public static void parseBibiDetail(BibiMobileDetail bibiMobileDetail){
    }

    public BibiMenuAction getShowType() {
        return showType;
    }

    public void setShowType(BibiMenuAction showType) {
        this.showType = showType;
    }

    public Bibi getBibi() {
        return bibi;
    }

    public BibiDetail setBibi(Bibi bibi) {
        this.bibi = bibi;
        return this;
    }

    public List<MobileFeed> getFines() {
        return fines;
    }

    public BibiDetail setFines(List<MobileFeed> fines) {
        this.fines = fines;
        return this;
    }

    public List<MobileFeed> getKings() {
        return kings;
    }

    public BibiDetail setKings(List<MobileFeed> kings) {
        this.kings = kings;
        return this;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public BibiDetail setSecrets(List<MobileFeed> secrets) {
        this.secrets = secrets;
        return this;
    }

    public List<MobileFeed> getBibiKingSecret() {
        return bibiKingSecret;
    }

    public BibiDetail setBibiKingSecret(List<MobileFeed> bibiKingSecret) {
        this.bibiKingSecret = bibiKingSecret;
        return this;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public BibiDetail setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public long getMinTime() {
        return minTime;
    }

    public BibiDetail setMinTime(long minTime) {
        this.minTime = minTime;
        return this;
    }

    public int getPageMark() {
        return pageMark;
    }

    public BibiDetail setPageMark(int pageMark) {
        this.pageMark = pageMark;
        return this;
    }
}
