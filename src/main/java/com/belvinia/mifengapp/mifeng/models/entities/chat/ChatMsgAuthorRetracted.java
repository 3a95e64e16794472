package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * Stands in for a message its author took back; info is the text shown instead.
 */
public class ChatMsgAuthorRetracted extends ChatMsgItemBase {

    private String info;

    public ChatMsgAuthorRetracted() {
    }

    public ChatMsgAuthorRetracted(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
