/*
 * Builds a SecretSingleChat from a server secret chat. It copies the all-blocked flag, secret
 * content, id, image url, ownership and apply-friend status, and converts the server survey
 * options with SecretSurveyOption.parse. MobileSingleChatParserBase calls this overload and then
 * adds the shared single-chat fields.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.servermodels.MobileSecretChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

public class MobileSecretChatParser extends MobileSingleChatParserBase {

    @Override
    protected SingleChatBase parseItem(MobileSingleChat mobileChat) {
        // Remains null, after the error is logged, when the input is not a MobileSecretChat.
        SecretSingleChat chat = null;
        if (!(mobileChat instanceof MobileSecretChat)) {
            logger.error("mobileChat is not an instance of MobileSecretChat");
        } else {
            MobileSecretChat secretChat = (MobileSecretChat) mobileChat;

            chat = getChat(SecretSingleChat.class, mobileChat.getChatId());
            chat.setAllBlocked(secretChat.isAllBlocked());
            chat.setSecretContent(secretChat.getSecretContent());
            chat.setSecretId(secretChat.getSecretId());
            chat.setSecretImageUrl(secretChat.getSecretImageUrl());
            chat.setSecretOwner(secretChat.isSecretOwner());
            chat.setMobileApplyFriendStatus(secretChat.getMobileApplyFriendStatus());
            // Casts mobileChat again, which yields the same object already held in secretChat.
            chat.setSecretSurveyOptions(SecretSurveyOption.parse(((MobileSecretChat) mobileChat).getMobileSecretSurveyOptions()));
        }
        return chat;
    }

}
