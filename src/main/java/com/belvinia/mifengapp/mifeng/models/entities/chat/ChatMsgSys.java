/*
 * System message payload with text content and a message type kept as a free-form String, so any
 * value is accepted and nothing here checks it against a fixed set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgSys extends ChatMsgItemBase{

    private String mobileSysChatMessageType;
    private String content;

    public String getMobileSysChatMessageType() {
        return mobileSysChatMessageType;
    }

    public void setMobileSysChatMessageType(String mobileSysChatMessageType) {
        this.mobileSysChatMessageType = mobileSysChatMessageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
