/*
 * Turns an author-retracted chat message into a ChatMsgAuthorRetracted, built only from the
 * message's info.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgAuthorRetracted;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatAuthorRetractedMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileChatAuthorRetractedMessageParser extends MobileChatMessageParserBase{

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgAuthorRetracted chatMsgAuthorRetracted = null;
        // A message of any other type is logged and null is returned. The base parse method stores
        // that null item on the ChatMessage unchanged.
        if(!(mobileChatMessage instanceof MobileChatAuthorRetractedMessage)){
            logger.error("mobileChatMessage is not an instance of MobileChatAuthorRetractedMessage");
        }else{
            MobileChatAuthorRetractedMessage mobileChatAuthorRetractedMessage = (MobileChatAuthorRetractedMessage) mobileChatMessage;
            chatMsgAuthorRetracted = new ChatMsgAuthorRetracted(mobileChatAuthorRetractedMessage.getInfo());
        }
        return chatMsgAuthorRetracted;
    }
}
