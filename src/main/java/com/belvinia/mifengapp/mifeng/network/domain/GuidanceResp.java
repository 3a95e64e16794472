/*
 * Holds a page of guidances, a flag for whether all data is loaded and a page mark for the next
 * request. All three can be set.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;

import java.util.List;

/**
 * 密信管家的返回internal model类
 */
public class GuidanceResp {

    private List<Guidance> guidances;
    private boolean allData;
    private String pageMark;

    public List<Guidance> getGuidances() {
        return guidances;
    }

    public void setGuidances(List<Guidance> guidances) {
        this.guidances = guidances;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }

    public String getPageMark() {
        return pageMark;
    }

    /**
     * Unlike the other setters, this one returns this, so calls can chain, as in
     * resp.setPageMark(mark).setAllData(true).
     */
    public GuidanceResp setPageMark(String pageMark) {
        this.pageMark = pageMark;
        return this;
    }
}
