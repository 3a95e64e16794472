/*
 * Copies the secret content, secret id, image URL and survey options of a MobileChatSecretMessage
 * into a new ChatMsgSecret.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSecret;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSecretMessage;

public class MobileChatSecretMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgSecret chatMsgSecret = new ChatMsgSecret();
        // Unlike the text, system and voice parsers, this cast has no instanceof guard, so any
        // other message type throws ClassCastException; getParser routes only
        // MobileChatSecretMessage instances here.
        MobileChatSecretMessage mobileChatSecretMessage = (MobileChatSecretMessage) mobileChatMessage;
        chatMsgSecret.setSecretContent(mobileChatSecretMessage.getSecretContent());
        chatMsgSecret.setSecretId(mobileChatSecretMessage.getSecretId());
        chatMsgSecret.setSecretImageUrl(mobileChatSecretMessage.getSecretImageUrl());
        chatMsgSecret.setOptions(mobileChatSecretMessage.getMobileSecretSurveyOptions());
        return chatMsgSecret;
    }

}
