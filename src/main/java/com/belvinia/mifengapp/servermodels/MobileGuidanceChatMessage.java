/*
 * A user chat message that shares a guidance item. The parent takes the id, user, time, splittable
 * flag, text and styled flag. This class adds the guidance id, content, brief content and image
 * URL, and each of these has a setter.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileGuidanceChatMessage extends MobileChatUserMessage {


    private String guidanceId;
    private String content;
    private String briefContent;
    private String imageUrl;

    /**
     * Package-private; the four guidance fields stay null.
     */
    MobileGuidanceChatMessage() {
    }

    public MobileGuidanceChatMessage(String id, MobileScopedUser user, Date time, boolean splittable, String text,
                                     String guidanceId, String content, String briefContent, String imageUrl, boolean styled) {
        // styled is the last parameter but is passed to the parent right after text, so callers
        // must keep the two orders apart.
        super(id, user, time, splittable, text, styled);
        this.guidanceId = guidanceId;
        this.content = content;
        this.briefContent = briefContent;
        this.imageUrl = imageUrl;
    }

    public String getGuidanceId() {
        return guidanceId;
    }

    public void setGuidanceId(String guidanceId) {
        this.guidanceId = guidanceId;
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

    /**
     * Prints only the four guidance fields and never calls the parent's toString, so id, user,
     * time and text do not appear.
     */
    @Override
    public String toString() {
        return "MobileGuidanceChatMessage{" +
                "guidanceId='" + guidanceId + '\'' +
                ", content='" + content + '\'' +
                ", briefContent='" + briefContent + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
