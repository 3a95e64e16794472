/*
 * Converts a server emoticon chat message into a ChatMsgEmoticon. It copies the thumbnail's url
 * and size, and the full image's url, size and id. It overrides the item hook of
 * MobileChatMessageParserBase, and a message of any other type is logged and yields null.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatEmoticonMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileEmoticonChatMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {

        // Stays null when the type check fails, so callers get null for a mismatched message.
        ChatMsgEmoticon chatMsgEmoticon = null;
        if (!(mobileChatMessage instanceof MobileChatEmoticonMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatEmoticonMessage");
        } else {
            chatMsgEmoticon = new ChatMsgEmoticon();
            MobileChatEmoticonMessage mobileMessage = (MobileChatEmoticonMessage) mobileChatMessage;
            // Thumbnail and image are each optional; a missing one leaves its fields at whatever a
            // new ChatMsgEmoticon holds.
            if (mobileMessage.getThumbnail() != null) {
                chatMsgEmoticon.setThumbUrl(mobileMessage.getThumbnail().getUrl());
                chatMsgEmoticon.setThumbWidth(mobileMessage.getThumbnail().getWidth());
                chatMsgEmoticon.setThumbHeight(mobileMessage.getThumbnail().getHeight());
            }
            if (mobileMessage.getImage() != null) {
                chatMsgEmoticon.setUrl(mobileMessage.getImage().getUrl());
                chatMsgEmoticon.setWidth(mobileMessage.getImage().getWidth());
                chatMsgEmoticon.setHeight(mobileMessage.getImage().getHeight());
                // The emoticon id comes only from the image, so a message without an image gets no
                // id here.
                chatMsgEmoticon.setId(mobileMessage.getImage().getId());
            }
        }
        return chatMsgEmoticon;
    }


}
