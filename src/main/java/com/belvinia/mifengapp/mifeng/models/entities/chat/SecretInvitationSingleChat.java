/*
 * Stores a one-to-one chat from a secret invitation, adding whether the logged-in user started it
 * to the fields in SingleChatBase.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class SecretInvitationSingleChat extends SingleChatBase {
    private static final long serialVersionUID = 524703285409759661L;
    private boolean startedByLoginUser;

    public SecretInvitationSingleChat() {
    }

    /**
     * Sets the starter flag at construction time; the no-arg constructor leaves it false.
     */
    public SecretInvitationSingleChat(boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }

    public boolean isStartedByLoginUser() {
        return startedByLoginUser;
    }

    public void setStartedByLoginUser(boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }
}
