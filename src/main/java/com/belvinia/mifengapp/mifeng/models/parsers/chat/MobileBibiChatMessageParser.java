/*
 * Maps a Bibi chat message to a ChatMsgBibi, copying its image URL and Bibi id and using its title
 * as both the content and the brief content.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgBibi;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileBibiChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileBibiChatMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgBibi chatmsgbibi = new ChatMsgBibi();

        // There is no type check before this cast, so the caller must route only
        // MobileBibiChatMessage instances to this parser.
        MobileBibiChatMessage msg = (MobileBibiChatMessage) mobileChatMessage;
        chatmsgbibi.setImageUrl(msg.getImageUrl());
        chatmsgbibi.setContent(msg.getTitle());
        chatmsgbibi.setId(msg.getBibiId());
        chatmsgbibi.setBriefContent(msg.getTitle());
        return chatmsgbibi;
    }
}
