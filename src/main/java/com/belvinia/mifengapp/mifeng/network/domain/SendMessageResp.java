/*
 * Holds a single message and a list of messages of the same type in independent fields; nothing
 * here ties them together, so callers null-check each one.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatUserMessage;

import java.util.List;

public class SendMessageResp {

    private MobileChatUserMessage message;
    private List<MobileChatUserMessage> messages;

    public MobileChatUserMessage getMessage() {
        return message;
    }

    public void setMessage(MobileChatUserMessage message) {
        this.message = message;
    }

    public List<MobileChatUserMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatUserMessage> messages) {
        this.messages = messages;
    }
}
