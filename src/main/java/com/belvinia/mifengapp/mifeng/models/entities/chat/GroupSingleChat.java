/*
 * Stores a one-to-one chat that starts inside a group chat, adding the group chat's id and an
 * allBlocked flag to the fields in SingleChatBase.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import java.io.Serializable;

public class GroupSingleChat extends SingleChatBase implements Serializable {
    private static final long serialVersionUID = -8429655037365888283L;
    private String groupChatId;
    private boolean allBlocked;

    public GroupSingleChat() {
        super();
    }

    /**
     * Copies only the chat id from the given GroupChat and keeps no reference to it, so later
     * changes to that GroupChat do not reach this object; a null argument throws a
     * NullPointerException.
     */
    public GroupSingleChat(GroupChat groupChat) {
        super();
        groupChatId = groupChat.getChatId();
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public boolean isAllBlocked() {
        return allBlocked;
    }

    public void setAllBlocked(boolean allBlocked) {
        this.allBlocked = allBlocked;
    }
}
