package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobilePreview;

import java.util.List;

/**
 * The chat previews and the server time they were taken at.
 */
public class PreviewsResp {

    private List<MobilePreview> previews;
    private long t;

    public List<MobilePreview> getPreviews() {
        return previews;
    }

    public long getT() {
        return t;
    }
}
