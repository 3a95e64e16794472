/*
 * Converts a server nearby chat into a NearbySingleChat. It copies whether the knock was accepted,
 * whether the chat is nearby-discoverable and who started it, and turns the nearby converser into
 * a NearbyUser through NearbyUser.parseNearbyUser. The shared single-chat fields are written
 * afterwards by MobileSingleChatParserBase.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileNearbyChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileNearbyChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Null for any other chat type, after logging.
        NearbySingleChat chat = null;
        if (!(mobileChat instanceof MobileNearbyChat)) {
            logger.error("mobileChat is not an instance of MobileNearbyChat");
        } else {
            MobileNearbyChat mobileNearbyChat = (MobileNearbyChat) mobileChat;

            chat = getChat(NearbySingleChat.class, mobileChat.getChatId());
            chat.setKnockAccepted(mobileNearbyChat.getKnockAccepted());
            chat.setNearbyConverser(NearbyUser.parseNearbyUser(mobileNearbyChat.getNearbyConverser()));
            chat.setNearbyDiscoverable(mobileNearbyChat.isNearbyDiscoverable());
            chat.setStartedByLoginUser(mobileNearbyChat.getStartedByLoginUser());
        }
        return chat;
    }
}
