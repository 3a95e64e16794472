/*
 * A one-to-one chat tied to a group chat; it carries the group and a block flag on top of the
 * parent single chat.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileGroupSingleChat extends MobileSingleChat implements Serializable {

    private static final long serialVersionUID = -6386260847674221344L;

    MobileGroupChat groupChat;

    /**
     * No constructor sets this, so it is false until setAllBlocked runs.
     */
    boolean allBlocked;

    MobileGroupSingleChat() {
    }

    public MobileGroupSingleChat(String id, MobileGroupChat groupChat) {
        super(id);
        this.groupChat = groupChat;
    }

    public MobileGroupChat getGroupChat() {
        return groupChat;
    }

    public boolean isAllBlocked() {
        return allBlocked;
    }

    public void setAllBlocked(boolean allBlocked) {
        this.allBlocked = allBlocked;
    }

    @Override
    public String toString() {
        // Nests the whole toString of the group chat, which is itself long.
        return "MobileGroupSingleChat [groupChat=" + groupChat + ", allBlocked=" + allBlocked + ", super="
                + super.toString() + "]";
    }
}
