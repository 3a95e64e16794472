/*
 * A SingleChatBase subclass that adds no fields; its constructor only calls the superclass
 * constructor.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class FriendChat extends SingleChatBase {


    public FriendChat() {
        super();
    }
}
