/*
 * Turns an image chat message into a ChatMsgImg, taking the URL, size and id from the full image
 * and the URL and size from the thumbnail.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatImageMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileChatImgMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgImg chatMsgImg = null;
        // Any other message type is logged and yields a null item.
        if (!(mobileChatMessage instanceof MobileChatImageMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatImageMessage");
        } else {
            chatMsgImg = new ChatMsgImg();
            MobileChatImageMessage imageMsg = (MobileChatImageMessage) mobileChatMessage;
            // The full image and the thumbnail are each optional. When one is absent, its fields
            // keep their ChatMsgImg defaults, and only the full image supplies the id.
            if (imageMsg.getImage() != null) {
                chatMsgImg.setUrl(imageMsg.getImage().getUrl());
                chatMsgImg.setWidth(imageMsg.getImage().getWidth());
                chatMsgImg.setHeight(imageMsg.getImage().getHeight());
                chatMsgImg.setId(imageMsg.getImage().getId());
            }
            if (imageMsg.getThumbnail() != null) {
                chatMsgImg.setThumbUrl(imageMsg.getThumbnail().getUrl());
                chatMsgImg.setThumbWidth(imageMsg.getThumbnail().getWidth());
                chatMsgImg.setThumbHeight(imageMsg.getThumbnail().getHeight());
            }

        }
        return chatMsgImg;
    }
}
