/*
 * A SingleChatBase subclass adding one flag, startedByLoginUser, which is false until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class FriendRegSingleChat extends SingleChatBase {

    /**
     * Fixed so that Java-serialized instances stay readable; changing it makes earlier serialized
     * forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4143115023577962586L;

    private boolean startedByLoginUser;

    public FriendRegSingleChat() {
        super();
    }

    public boolean isStartedByLoginUser() {
        return startedByLoginUser;
    }

    public void setStartedByLoginUser(boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }

}
