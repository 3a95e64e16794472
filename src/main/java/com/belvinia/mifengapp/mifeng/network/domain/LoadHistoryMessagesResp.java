/*
 * Holds an older batch of chat messages and whether all history has been loaded, both settable.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatMessage;

import java.util.List;

/**
 * 加载历史消息返回Model类
 */
public class LoadHistoryMessagesResp {
    /**
     * Primitive, so it reads false until set. An unset response therefore never reports that all
     * history is loaded.
     */
    private boolean allData;
    private List<MobileChatMessage> messages;

    public List<MobileChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatMessage> messages) {
        this.messages = messages;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }
}
