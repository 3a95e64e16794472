/*
 * Converts a voice chat message into a ChatMsgVoice holding the clip's duration, id and URL; other
 * or null message types are logged and give null.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatVoiceMessage;

public class MobileChatVoiceMessageParser extends MobileChatMessageParserBase {
    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgVoice chatMsgVoice = null;
        if (!(mobileChatMessage instanceof MobileChatVoiceMessage)) {
            logger.error("mobileChatMessage is not an instance of MobileChatVoiceMessage");
        } else {
            MobileChatVoiceMessage mobileChatVoiceMessage = (MobileChatVoiceMessage) mobileChatMessage;
            // The item is created before the voice is checked, so a voice message without voice
            // data yields an empty ChatMsgVoice, not null; only a wrong message type gives null.
            chatMsgVoice = new ChatMsgVoice();
            if (mobileChatVoiceMessage.getVoice() != null) {
                chatMsgVoice.setDuration(mobileChatVoiceMessage.getVoice().getDuration());
                chatMsgVoice.setVoiceId(mobileChatVoiceMessage.getVoice().getId());
                chatMsgVoice.setVoiceUrl(mobileChatVoiceMessage.getVoice().getUrl());
            }
        }
        return chatMsgVoice;
    }
}
