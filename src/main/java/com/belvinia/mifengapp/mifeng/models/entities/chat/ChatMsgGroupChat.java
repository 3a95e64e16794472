/*
 * Carries the card of a shared group chat: its id, name, description and picture url, set and read
 * through plain accessors with no checks or defaults.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * A group chat shared into a chat.
 */
public class ChatMsgGroupChat extends ChatMsgItemBase {

    /**
     * Identifies the group chat being shared; this payload holds no other chat id of its own.
     */
    private String chatId;
    private String chatName;
    private String description;
    private String imageUrl;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
