package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatMessageReport;

import java.util.List;

/**
 * The reports a ban was decided on.
 */
public class BanDetailResp {

    private List<MobileChatMessageReport> reports;

    public List<MobileChatMessageReport> getReports() {
        return reports;
    }
}
