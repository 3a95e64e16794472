/*
 * Builds a FriendImpressionSingleChat from a server friend-impression chat, copying only whether
 * the logged-in user started it. MobileSingleChatParserBase invokes this overload first and then
 * writes the shared single-chat fields onto the result.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendImpressionSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileFriendImpressionChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileFriendImpressionChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Left null for any other chat type, after the error is logged.
        FriendImpressionSingleChat chat = null;
        if (!(mobileChat instanceof MobileFriendImpressionChat)) {
            logger.error("mobileChat is not an instance of MobileFriendImpressionChat");
        } else {
            MobileFriendImpressionChat friendImpressionChat = (MobileFriendImpressionChat) mobileChat;
            chat = getChat(FriendImpressionSingleChat.class, mobileChat.getChatId());
            chat.setStartedByLoginUser(friendImpressionChat.isStartedByLoginUser());
        }
        return chat;
    }
}
