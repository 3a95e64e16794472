/*
 * Builds a ChatMsgSys from a system chat message, copying its text and its system message type; a
 * non-system or null message is logged and produces null.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSys;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSysMessage;

public class MobileChatSysMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgSys chatMsgSys = null;
        if (!(mobileChatMessage instanceof MobileChatSysMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatSysMessage");
        } else {
            chatMsgSys = new ChatMsgSys();
            // The system message type is copied along with the content, so the local item keeps
            // which kind of system message it was.
            chatMsgSys.setContent(((MobileChatSysMessage) mobileChatMessage).getContent());
            chatMsgSys.setMobileSysChatMessageType(((MobileChatSysMessage) mobileChatMessage).getMobileSysChatMessageType());
        }
        return chatMsgSys;
    }

}
