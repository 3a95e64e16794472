package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * An image that is shown once: read tells whether the receiver has opened it.
 */
public class ChatMsgTransientImg extends ChatMsgImgBase {

    private boolean read;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
