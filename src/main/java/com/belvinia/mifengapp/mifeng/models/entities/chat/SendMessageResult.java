package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * Tells which chat a sent message belongs to.
 */
public class SendMessageResult {

    private String chatId;

    public SendMessageResult(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
