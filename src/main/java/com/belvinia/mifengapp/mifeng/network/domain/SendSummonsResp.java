/*
 * Wraps one message; the field is public, so it can be read or replaced directly as well as
 * through the getter and setter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatUserMessage;

/**
 * 发送召唤请求
 */
public class SendSummonsResp {

    public MobileChatUserMessage message;

    public MobileChatUserMessage getMessage() {
        return message;
    }

    public void setMessage(MobileChatUserMessage message) {
        this.message = message;
    }
}
