/*
 * Produces the anonymous-letter item for the single-chat parser base. It obtains an
 * AnonymousLetterSingleChat from the base class's getChat using the message's chat id, then
 * records whether the login user started the chat.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.AnonymousLetterSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileAnonymousLetterChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileAnonymousLetterChatParser extends MobileSingleChatParserBase{

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileSingleChat) {
        AnonymousLetterSingleChat anonymousLetterSingleChat = null;
        // Any other MobileSingleChat subtype is logged and gives a null result, so callers must
        // handle a null item.
        if(!(mobileSingleChat instanceof MobileAnonymousLetterChat)){
            logger.error("mobileChat is not an instance of MobileAnonymousLetterChat");
        }else{
            MobileAnonymousLetterChat mobileAnonymousLetterChat = (MobileAnonymousLetterChat) mobileSingleChat;
            anonymousLetterSingleChat = getChat(AnonymousLetterSingleChat.class, mobileSingleChat.getChatId());

            anonymousLetterSingleChat.setStartedByLoginUser(mobileAnonymousLetterChat.isStartedByLoginUser());
        }
        return anonymousLetterSingleChat;
    }
}
