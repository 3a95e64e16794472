/*
 * Copies the text content of a MobileChatTextMessage into a new ChatMsgText; anything else,
 * including null, is logged and returns null.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatTextMessage;

public class MobileChatTextMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgText chatMsgText = null;
        // The instanceof guard keeps a misrouted message from throwing; the caller sees null
        // instead.
        if (!(mobileChatMessage instanceof MobileChatTextMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatTextMessage");
        } else {
            chatMsgText = new ChatMsgText();
            chatMsgText.setContent(((MobileChatTextMessage) mobileChatMessage).getContent());
        }
        return chatMsgText;
    }

}
