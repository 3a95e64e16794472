/*
 * Groups a list of Bibis entries, a list of BibiBanners and an allData flag; plain accessors only,
 * with the lists returned as stored.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import java.util.List;

public class HomeBibis {
    /**
     * Defaults to false until setAllData is called.
     */
    private boolean allData;
    private List<Bibis> bibis;
    private List<BibiBanners> bibiBanners;

    public void setBibis(List<Bibis> bibis) {
        this.bibis = bibis;
    }

    public List<Bibis> getBibis() {
        return bibis;
    }

    public void setBibiBanners(List<BibiBanners> bibiBanners) {
        this.bibiBanners = bibiBanners;
    }

    public List<BibiBanners> getBibiBanners() {
        return bibiBanners;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }
}
