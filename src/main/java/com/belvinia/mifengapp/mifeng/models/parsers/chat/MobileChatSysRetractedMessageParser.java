/*
 * Converts a system retraction notice into a ChatMsgSysRetracted built from the sender's id and
 * avatar and whether the sender is the logged-in user; other or null message types are logged and
 * give null.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSysRetracted;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSysRetractedMessage;

public class MobileChatSysRetractedMessageParser extends MobileChatMessageParserBase {
    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgSysRetracted chatMsgSysRetracted = null;
        if (!(mobileChatMessage instanceof MobileChatSysRetractedMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileSysRetractedChatMessage");
        } else {
            MobileChatSysRetractedMessage mobileSysRetractedChatMessage = (MobileChatSysRetractedMessage) mobileChatMessage;
            // The constructor receives the sender id, the sender avatar and the logged-in flag in
            // that order, read straight from the server message.
            chatMsgSysRetracted = new ChatMsgSysRetracted(mobileSysRetractedChatMessage.getSender().getId(), mobileSysRetractedChatMessage.getSender().getAvatar(), mobileSysRetractedChatMessage.isSenderIsLoginUser());
        }
        return chatMsgSysRetracted;
    }
}
