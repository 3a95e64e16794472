/*
 * Carries the plain text of a text message; content is null until setContent is called.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgText extends ChatMsgItemBase {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
