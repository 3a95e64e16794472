/*
 * Builds a FriendRegSingleChat from a server friend-registration chat, copying only whether the
 * logged-in user started it. The shared single-chat fields are added afterwards by
 * MobileSingleChatParserBase.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendRegSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileFriendRegChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileFriendRegChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Null is returned for any input that is not a MobileFriendRegChat.
        FriendRegSingleChat chat = null;
        if (!(mobileChat instanceof MobileFriendRegChat)) {
            logger.error("mobileChat is not an instance of MobileFriendRegChat");
        } else {
            MobileFriendRegChat friendRegChat = (MobileFriendRegChat) mobileChat;
            chat = getChat(FriendRegSingleChat.class, mobileChat.getChatId());
            // The server getter is named isStartByLoginUser while the entity setter says
            // StartedBy; both carry the same flag.
            chat.setStartedByLoginUser(friendRegChat.isStartByLoginUser());
        }
        return chat;
    }
}
