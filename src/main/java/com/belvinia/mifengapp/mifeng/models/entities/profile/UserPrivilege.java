/*
 * Holds what a user may do: a text level plus four yes/no permissions, all copied from a
 * server-side MobileUserPrivilege by parseUserPrivilege. The constructor is package-private, so
 * code outside this package gets instances through that factory.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import com.belvinia.mifengapp.servermodels.MobileUserPrivilege;

public class UserPrivilege {

    /**
     * Filled from the server object's description by parseUserPrivilege, not from a field named
     * level.
     */
    private String level;
    private boolean canComment;
    private boolean canCreateSecret;
    private boolean canCreateGroupChat;
    private boolean canSendChatMessage;

    /**
     * Package-private, so instances come from parseUserPrivilege or other classes in this package.
     */
    UserPrivilege() {}

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean isCanCreateSecret() {
        return canCreateSecret;
    }

    public void setCanCreateSecret(boolean canCreateSecret) {
        this.canCreateSecret = canCreateSecret;
    }

    public boolean isCanCreateGroupChat() {
        return canCreateGroupChat;
    }

    public void setCanCreateGroupChat(boolean canCreateGroupChat) {
        this.canCreateGroupChat = canCreateGroupChat;
    }

    public boolean isCanSendChatMessage() {
        return canSendChatMessage;
    }

    public void setCanSendChatMessage(boolean canSendChatMessage) {
        this.canSendChatMessage = canSendChatMessage;
    }

    /**
     * Returns null when given null, so callers must check the result. Otherwise it copies the
     * description into level and each of the four permission flags one to one.
     */
    public static UserPrivilege parseUserPrivilege(MobileUserPrivilege mobileUserPrivilege) {
        UserPrivilege userPrivilege = null;
        if (mobileUserPrivilege != null) {
            userPrivilege = new UserPrivilege();
            userPrivilege.setLevel(mobileUserPrivilege.getDescription());
            userPrivilege.setCanComment(mobileUserPrivilege.canComment());
            userPrivilege.setCanCreateGroupChat(mobileUserPrivilege.canCreateGroupChat());
            userPrivilege.setCanCreateSecret(mobileUserPrivilege.canCreateSecret());
            userPrivilege.setCanSendChatMessage(mobileUserPrivilege.canSendChatMessage());
        }
        return userPrivilege;
    }

}
