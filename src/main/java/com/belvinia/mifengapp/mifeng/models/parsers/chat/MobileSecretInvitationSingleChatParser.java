/*
 * Maps a server secret-invitation chat onto a SecretInvitationSingleChat, setting only whether the
 * logged-in user started it. The common single-chat fields are filled in later by
 * MobileSingleChatParserBase, which calls this overload.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretInvitationSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileSecretInvitationChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileSecretInvitationSingleChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Returned as null, after logging, for any input that is not a MobileSecretInvitationChat.
        SecretInvitationSingleChat chat = null;
        if (!(mobileChat instanceof MobileSecretInvitationChat)) {
            logger.error("mobileChat is not an instance of MobileSecretInvitationChat");
        } else {
            MobileSecretInvitationChat mobileSecretInvitationChat = (MobileSecretInvitationChat) mobileChat;

            chat = getChat(SecretInvitationSingleChat.class, mobileChat.getChatId());
            chat.setStartedByLoginUser(mobileSecretInvitationChat.isStartedByLoginUser());
        }
        return chat;
    }
}
