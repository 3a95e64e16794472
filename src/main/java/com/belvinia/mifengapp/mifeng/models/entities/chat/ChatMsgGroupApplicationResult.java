/*
 * Holds the text of an application answer and its status as a chat payload, both mutable and
 * unchecked.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;

/**
 * The answer to an application to join a group chat.
 */
public class ChatMsgGroupApplicationResult extends ChatMsgItemBase {

    private String content;
    /**
     * The status type is nested in AppConfigModule, so this payload shares its values with that
     * class.
     */
    private AppConfigModule.GroupChatApplicationStatus status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public AppConfigModule.GroupChatApplicationStatus getStatus() {
        return status;
    }

    public void setStatus(AppConfigModule.GroupChatApplicationStatus status) {
        this.status = status;
    }
}
