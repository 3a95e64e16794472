/*
 * Single chat tied to a gift box, adding the box's id, description, image URL and an owner flag.
 * The four-argument constructor sets all four after the superclass constructor runs; the
 * no-argument one leaves them null and false.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class GiftBoxChat extends SingleChatBase {

    private static final long serialVersionUID = -4780765100308934519L;
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly, bypassing the setters.
     */
    String giftBoxId;
    String giftBoxDescription;
    String giftBoxImageUrl;
    boolean isGiftBoxOwner;


    public GiftBoxChat(String giftBoxId, String giftBoxDescription, String giftBoxImageUrl, boolean isGiftBoxOwner) {
        super();
        this.isGiftBoxOwner = isGiftBoxOwner;
        this.giftBoxDescription = giftBoxDescription;
        this.giftBoxImageUrl = giftBoxImageUrl;
        this.giftBoxId = giftBoxId;
    }

    public GiftBoxChat() {
        super();
    }

    public String getGiftBoxId() {
        return giftBoxId;
    }

    public void setGiftBoxId(String giftBoxId) {
        this.giftBoxId = giftBoxId;
    }

    public String getGiftBoxDescription() {
        return giftBoxDescription;
    }

    public void setGiftBoxDescription(String giftBoxDescription) {
        this.giftBoxDescription = giftBoxDescription;
    }

    public String getGiftBoxImageUrl() {
        return giftBoxImageUrl;
    }

    public void setGiftBoxImageUrl(String giftBoxImageUrl) {
        this.giftBoxImageUrl = giftBoxImageUrl;
    }

    public boolean isGiftBoxOwner() {
        return isGiftBoxOwner;
    }

    public void setGiftBoxOwner(boolean giftBoxOwner) {
        isGiftBoxOwner = giftBoxOwner;
    }

}
