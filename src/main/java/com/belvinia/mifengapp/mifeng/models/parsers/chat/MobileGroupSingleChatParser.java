/*
 * Fills a GroupSingleChat from a server group single chat with the all-blocked flag, the id of the
 * enclosing group chat and the apply-friend status. MobileSingleChatParserBase then adds the
 * shared single-chat fields.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileGroupSingleChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileGroupSingleChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Null is returned, after logging, when the input is not a MobileGroupSingleChat.
        GroupSingleChat chat = null;
        if (!(mobileChat instanceof MobileGroupSingleChat)) {
            logger.error("mobileChat is not an instance of MobileGroupSingleChat");
        } else {
            MobileGroupSingleChat groupSingleChat = (MobileGroupSingleChat) mobileChat;
            chat = getChat(GroupSingleChat.class, mobileChat.getChatId());
            chat.setAllBlocked(groupSingleChat.isAllBlocked());
            // Requires getGroupChat() to be non-null, since its chat id is read without a check.
            chat.setGroupChatId(groupSingleChat.getGroupChat().getChatId());
            chat.setMobileApplyFriendStatus(mobileChat.getMobileApplyFriendStatus());
        }
        return chat;
    }
}
