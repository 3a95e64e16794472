/*
 * Maps a transient image message to a ChatMsgTransientImg, copying the full image's size and URL,
 * the thumbnail's URL and size, and the read flag.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatTransientImageMessage;

public class MobileChatTransientImageMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        // This cast has no instanceof guard, so a message of another type throws
        // ClassCastException; getParser sends only MobileChatTransientImageMessage instances here.
        MobileChatTransientImageMessage shortImgChatMessage = (MobileChatTransientImageMessage) mobileChatMessage;
        ChatMsgTransientImg chatMsgTransientImg = new ChatMsgTransientImg();
        // The image and the thumbnail are each optional: when one is null its fields on the item
        // are left unset, and the other is still copied.
        if (shortImgChatMessage.getImage() != null) {
            chatMsgTransientImg.setHeight(shortImgChatMessage.getImage().getHeight());
            chatMsgTransientImg.setWidth(shortImgChatMessage.getImage().getWidth());
            chatMsgTransientImg.setUrl(shortImgChatMessage.getImage().getUrl());
        }

        if (shortImgChatMessage.getThumbnail() != null) {
            chatMsgTransientImg.setThumbUrl(shortImgChatMessage.getThumbnail().getUrl());
            chatMsgTransientImg.setThumbWidth(shortImgChatMessage.getThumbnail().getWidth());
            chatMsgTransientImg.setThumbHeight(shortImgChatMessage.getThumbnail().getHeight());
        }
        // The read flag is copied whether or not any image data was present.
        chatMsgTransientImg.setRead(shortImgChatMessage.isRead());
        return chatMsgTransientImg;
    }

}
