/*
 * User chat message that points to a bibi item through its id, title and image URL. The common
 * user-message fields go to MobileChatUserMessage. equals and hashCode add the three fields,
 * null-safely, on top of the superclass checks.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileBibiChatMessage extends MobileChatUserMessage {

    MobileBibiChatMessage() {
    }

    public MobileBibiChatMessage(String id, MobileScopedUser sender, Date date,
                                 boolean senderIsLoginUser, String info, boolean messageRead, String bibiId, String title,
                                 String imageUrl) {
        super(id, sender, date, senderIsLoginUser, info, messageRead);
        this.bibiId = bibiId;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    private String bibiId;
    private String title;
    private String imageUrl;

    public String getBibiId() {
        return bibiId;
    }

    public void setBibiId(String bibiId) {
        this.bibiId = bibiId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Two messages are equal only if they are the exact same class, pass the superclass equals,
     * and match on all three fields, with null matching null. Because setters can change these
     * fields, an instance must not be changed while it sits in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MobileBibiChatMessage that = (MobileBibiChatMessage) o;

        if (bibiId != null ? !bibiId.equals(that.bibiId) : that.bibiId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31. With all three fields null, the result is
        // super.hashCode() * 29791 (31*31*31), which wraps on int overflow.
        int result = super.hashCode();
        result = 31 * result + (bibiId != null ? bibiId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }

    /**
     * Only the three fields added here are printed. The superclass fields are left out.
     */
    @Override
    public String toString() {
        return "MobileBibiChatMessage{" +
                "bibiId='" + bibiId + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
