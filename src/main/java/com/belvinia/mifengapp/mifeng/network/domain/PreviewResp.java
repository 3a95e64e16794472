/*
 * Wraps one MobileChatPreview, exposed read-only and null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatPreview;

public class PreviewResp {

    private MobileChatPreview preview;

    public MobileChatPreview getPreview() {
        return preview;
    }
}
