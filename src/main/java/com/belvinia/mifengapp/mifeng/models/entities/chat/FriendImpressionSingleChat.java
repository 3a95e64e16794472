/*
 * A SingleChatBase subclass adding one flag, startedByLoginUser, which is false until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class FriendImpressionSingleChat extends SingleChatBase {

    private boolean startedByLoginUser;

    public boolean isStartedByLoginUser() {
        return startedByLoginUser;
    }

    public void setStartedByLoginUser(boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }

}
