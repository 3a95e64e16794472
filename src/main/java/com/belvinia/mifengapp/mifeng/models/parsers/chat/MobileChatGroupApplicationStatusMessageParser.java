/*
 * Turns a group-chat application status message into a ChatMsgGroupApplicationResult that holds
 * the message content and a converted status.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupApplicationResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatGroupApplicationStatusMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileChatGroupApplicationStatusMessageParser extends MobileChatMessageParserBase{

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgGroupApplicationResult chatMsgGroupApplicationResult = null;
        // A mismatched subtype is logged and null is returned, and the base parse keeps the
        // surrounding ChatMessage with a null item.
        if(!(mobileChatMessage instanceof MobileChatGroupApplicationStatusMessage)){
            logger.error("mobileChatMessage is not an instance of MobileChatGroupApplicationStatusMessage");
        }else{
            chatMsgGroupApplicationResult = new ChatMsgGroupApplicationResult();
            MobileChatGroupApplicationStatusMessage statusMessage = (MobileChatGroupApplicationStatusMessage) mobileChatMessage;
            chatMsgGroupApplicationResult.setContent(statusMessage.getContent());
            // The raw server status is not copied as is. It is converted through
            // GroupChatApplicationStatus.parseGroupChatApplicationStatus, so the item holds the
            // client-side status type.
            chatMsgGroupApplicationResult.setStatus(AppConfigModule.GroupChatApplicationStatus.parseGroupChatApplicationStatus(statusMessage.getStatus()));
        }
        return chatMsgGroupApplicationResult;
    }
}
