/*
 * Wraps a single retracted-message model, with a setter so a caller can replace or clear it; null
 * means no message was filled in.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatAuthorRetractedMessage;

/**
 * 被撤回的消息
 */
public class RetractedResp {

    private MobileChatAuthorRetractedMessage retractedMessage;

    public MobileChatAuthorRetractedMessage getRetractedMessage() {
        return retractedMessage;
    }

    public void setRetractedMessage(MobileChatAuthorRetractedMessage retractedMessage) {
        this.retractedMessage = retractedMessage;
    }
}
