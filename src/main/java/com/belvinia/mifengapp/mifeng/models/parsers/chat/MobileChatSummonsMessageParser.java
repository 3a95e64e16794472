/*
 * Turns a summons chat message into a ChatMsgSummons carrying its content and system content, or
 * logs and yields null when given any other message type.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSummons;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSummonsMessage;

public class MobileChatSummonsMessageParser extends MobileChatMessageParserBase {
    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgSummons chatMsgSummons = null;
        // A null message also fails this check, so it is logged and null is returned rather than
        // an exception thrown; callers of parseItem must accept a null result.
        if (!(mobileChatMessage instanceof MobileChatSummonsMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatSummonsMessage");
        } else {
            MobileChatSummonsMessage mobileChatSummonsMessage = (MobileChatSummonsMessage) mobileChatMessage;
            chatMsgSummons = new ChatMsgSummons();
            chatMsgSummons.setContent(mobileChatSummonsMessage.getContent());
            chatMsgSummons.setSysContent(mobileChatSummonsMessage.getSysContent());
        }
        return chatMsgSummons;
    }
}
