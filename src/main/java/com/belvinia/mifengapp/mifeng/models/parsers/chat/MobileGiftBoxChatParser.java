/*
 * Turns a server gift-box chat into a GiftBoxChat. It copies the gift box id, description and
 * image url, whether the logged-in user owns the box, and the apply-friend status. Shared
 * single-chat fields are written later by MobileSingleChatParserBase.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileGiftBoxChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileGiftBoxChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Null is returned, after logging, for any input that is not a MobileGiftBoxChat.
        GiftBoxChat chat = null;
        if (!(mobileChat instanceof MobileGiftBoxChat)) {
            logger.error("mobileChat is not an instance of MobileSecretChat");
        } else {
            MobileGiftBoxChat mobileGiftBoxChat = (MobileGiftBoxChat) mobileChat;
            chat = getChat(GiftBoxChat.class, mobileChat.getChatId());
            chat.setGiftBoxId(mobileGiftBoxChat.getGiftBoxId());
            chat.setGiftBoxDescription(mobileGiftBoxChat.getGiftBoxDescription());
            chat.setGiftBoxImageUrl(mobileGiftBoxChat.getGiftBoxImageUrl());
            chat.setGiftBoxOwner(mobileGiftBoxChat.isGiftBoxOwner());
            chat.setMobileApplyFriendStatus(mobileChat.getMobileApplyFriendStatus());
        }
        return chat;
    }
}
