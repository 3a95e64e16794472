/*
 * Carries a shared guidance article as a mutable payload of id, full text, brief text and image
 * url. Its fields mirror the bibi payload, but the two types share only ChatMsgItemBase.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * A guidance article shared into a chat.
 */
public class ChatMsgGuidance extends ChatMsgItemBase {

    private String id;
    private String content;
    /**
     * The brief text is stored as given, not cut from content here.
     */
    private String briefContent;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
