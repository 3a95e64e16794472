package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base of every chat the server sends. Jackson writes a type id built from the concrete class
 * name relative to this package, so the subclasses keep their names.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public abstract class MobileChat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chatId;

    protected MobileChat() {
    }

    protected MobileChat(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
