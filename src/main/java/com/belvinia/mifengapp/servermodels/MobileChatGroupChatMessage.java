/*
 * User message that shares a group chat through its id, name, description and image URL. These
 * fields are set only by the constructor. There is no equals or hashCode override here, so both
 * come from the superclasses and ignore these fields.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatGroupChatMessage extends MobileChatUserMessage {

    MobileChatGroupChatMessage() {
    }

    /**
     * messageRead is the last parameter here and is passed through to the superclass along with
     * the other user-message fields.
     */
    public MobileChatGroupChatMessage(String id, MobileScopedUser sender, Date time,
                                          boolean senderIsLoginUser, String info, String groupChatId, String groupChatName,
                                          String groupChatDescription, String imageUrl, boolean messageRead) {
        super(id, sender, time, senderIsLoginUser, info, messageRead);
        this.groupChatId = groupChatId;
        this.groupChatName = groupChatName;
        this.groupChatDescription = groupChatDescription;
        this.imageUrl = imageUrl;
    }

    private String groupChatId;
    private String groupChatName;
    private String groupChatDescription;
    private String imageUrl;

    public String getGroupChatId() {
        return groupChatId;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public String getGroupChatDescription() {
        return groupChatDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The label printed is MobileChatShareGroupChatMessage, and superclass fields are not printed.
     */
    @Override
    public String toString() {
        return "MobileChatShareGroupChatMessage [groupChatId="
                + groupChatId + ", groupChatName=" + groupChatName + ", groupChatDescription="
                + groupChatDescription + ", imageUrl=" + imageUrl + "]";
    }
}
