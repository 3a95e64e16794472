/*
 * Chat message for a message its author retracted, keeping the sender, a flag for whether the
 * sender is the logged-in user, and an info text. It does not override equals or hashCode, so
 * equality comes from MobileChatMessage and compares only id and time.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatAuthorRetractedMessage extends MobileChatMessage {

    private MobileScopedUser sender;
    private boolean senderIsLoginUser;
    private String info;

    MobileChatAuthorRetractedMessage() {
    }

    public MobileChatAuthorRetractedMessage(String id, MobileScopedUser sender, Date date,
                                            boolean senderIsLoginUser, String info) {
        super(id, date);
        this.sender = sender;
        this.senderIsLoginUser = senderIsLoginUser;
        this.info = info;
    }

    public MobileScopedUser getSender() {
        return sender;
    }

    public String getInfo() {
        return info;
    }

    public boolean isSenderIsLoginUser() {
        return senderIsLoginUser;
    }

    /**
     * The output starts with the label MobileSysRetractedChatMessage and prints the sender, the
     * flag and the base fields.
     */
    @Override
    public String toString() {
        return "MobileSysRetractedChatMessage [sender=" + sender
                + ", senderIsLoginUser=" + senderIsLoginUser + ","
                + "super=" + super.toString() + "]";
    }
}
