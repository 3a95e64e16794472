/*
 * Maps a server friend chat onto a FriendChat and adds only the apply-friend status.
 * MobileSingleChatParserBase calls this overload and then fills in the fields common to all single
 * chats.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileFriendChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileFriendChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Returned as null, after logging, when the input is not a MobileFriendChat.
        FriendChat chat = null;
        if (!(mobileChat instanceof MobileFriendChat)) {
            logger.error("mobileChat is not an instance of MobileNearbyChat");
        } else {
            chat = getChat(FriendChat.class, mobileChat.getChatId());
            chat.setMobileApplyFriendStatus(mobileChat.getMobileApplyFriendStatus());
        }
        return chat;
    }
}
