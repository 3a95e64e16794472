/*
 * Converts a server guidance message into a ChatMsgGuidance carrying the image url, content, brief
 * content and id.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileGuidanceChatMessage;

public class MobileGuidanceChatMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {

        // Unlike the sibling parsers there is no instanceof check. A message of another type makes
        // the cast throw ClassCastException instead of returning null.
        ChatMsgGuidance guidance = new ChatMsgGuidance();
        MobileGuidanceChatMessage mobileMessage = (MobileGuidanceChatMessage) mobileChatMessage;
        guidance.setImageUrl(mobileMessage.getImageUrl());
        guidance.setContent(mobileMessage.getContent());
        guidance.setId(mobileMessage.getId());
        guidance.setBriefContent(mobileMessage.getBriefContent());
        return guidance;
    }


}
