package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.DailyReport;

import java.util.List;

/**
 * A page of the daily report and its time bounds.
 */
public class MyDaliyReportResp {

    private boolean allData;
    private long maxTime;
    private long minTime;
    private List<DailyReport> dailyReports;

    public boolean isAllData() {
        return allData;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getMinTime() {
        return minTime;
    }

    public List<DailyReport> getDailyReports() {
        return dailyReports;
    }
}
