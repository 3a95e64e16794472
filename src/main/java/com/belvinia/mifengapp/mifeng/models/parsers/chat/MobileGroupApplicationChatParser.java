/*
 * Converts a server group-application chat into a GroupApplicationChat. The raw application status
 * is mapped through GroupChatApplicationStatus.parseGroupChatApplicationStatus and the converser
 * through ScopedUser.parseScopedUser. The group id, name, ownership flag and validation question
 * are copied unchanged. It extends MobileChatParserBase directly, so no single-chat fields are
 * added afterwards.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileGroupApplicationChat;

public class MobileGroupApplicationChatParser extends MobileChatParserBase {

    @Override
    public ChatBase parseItem(MobileChat mobileChat) {
        // Stays null, after logging, when the input is of another chat type.
        GroupApplicationChat chat = null;
        if (!(mobileChat instanceof MobileGroupApplicationChat)) {
            logger.error("mobileChat is not an instance of MobileGroupApplicationChat");
        } else {
            MobileGroupApplicationChat groupApplicationChat = (MobileGroupApplicationChat) mobileChat;

            chat = getChat(GroupApplicationChat.class, mobileChat.getChatId());
            chat.setApplicationStatus(AppConfigModule.GroupChatApplicationStatus.parseGroupChatApplicationStatus(groupApplicationChat.getApplicationStatus()));
            // The chat id is written onto the entity here as well as being passed to getChat.
            chat.setChatId(groupApplicationChat.getChatId());
            chat.setConverser(ScopedUser.parseScopedUser(groupApplicationChat.getConverser()));
            chat.setGroupChatId(groupApplicationChat.getGroupChatId());
            chat.setGroupName(groupApplicationChat.getGroupName());
            chat.setGroupOwner(groupApplicationChat.isGroupOwner());
            chat.setGroupValidationQuestion(groupApplicationChat.getGroupValidationQuestion());
        }
        return chat;
    }
}
