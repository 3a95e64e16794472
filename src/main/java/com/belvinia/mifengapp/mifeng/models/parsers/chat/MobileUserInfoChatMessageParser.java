/*
 * Copies a server user-info chat message into a ChatMsgUserInfo. The fields taken over are avatar,
 * birthday, country, province, introduction, name, circle name, gender, the organization-validated
 * flag and the shared user id.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileUserInfoChatMessage;

public class MobileUserInfoChatMessageParser extends MobileChatMessageParserBase {

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {

        // There is no type check: any other message subtype makes the cast throw
        // ClassCastException, whereas the emoticon parser logs and returns null.
        ChatMsgUserInfo userInfo = new ChatMsgUserInfo();
        MobileUserInfoChatMessage mobileMessage = (MobileUserInfoChatMessage) mobileChatMessage;
        userInfo.setAvatar(mobileMessage.getAvatar());
        userInfo.setBirthday(mobileMessage.getBirthday());
        userInfo.setCountry(mobileMessage.getCountry());
        userInfo.setIntroduction(mobileMessage.getIntroduction());
        userInfo.setName(mobileMessage.getName());
        userInfo.setOrganizationValidated(mobileMessage.isOrganizationValidated());
        userInfo.setShareUserId(mobileMessage.getShareUserId());
        userInfo.setProvince(mobileMessage.getProvince());
        userInfo.setCircleName(mobileMessage.getCircleName());
        userInfo.setGender(mobileMessage.getGender());
        return userInfo;
    }
}
