/*
 * Builds a GroupChat entity from a server MobileGroupChat. Most fields are copied one to one,
 * while circle, limited gender and member status go through their entity parse methods. It extends
 * MobileChatParserBase directly rather than the single-chat base, and is package-private, so only
 * code in this package can create it. The logged-in user's id and avatar are taken from the server
 * object's user when one is present.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;

class MobileGroupChatParser extends MobileChatParserBase {

    @Override
    public ChatBase parseItem(MobileChat mobileChat) {
        // Null is returned, after logging, for inputs that are not a MobileGroupChat.
        GroupChat chat = null;
        if (!(mobileChat instanceof MobileGroupChat)) {
            logger.error("mobileChat is not an instance of MobileGroupChat");
        } else {

            MobileGroupChat groupChat = (MobileGroupChat) mobileChat;

            chat = getChat(GroupChat.class, mobileChat.getChatId());
            chat.setAllBlocked(groupChat.isAllBlocked());
            chat.setCapacity(groupChat.getCapacity());
            chat.setChatId(groupChat.getChatId());
            // Circle, gender and member status are converted from server values into app entities
            // via their static parse methods; every other value is stored unchanged.
            chat.setCircle(Circle.parseCircle(groupChat.getCircle()));
            chat.setCircleLimited(groupChat.isCircleLimited());
            chat.setCreationTime(groupChat.getCreationTime());
            chat.setDescription(groupChat.getDescription());
            chat.setIcon(groupChat.getIcon());
            chat.setLimitedGender(Gender.parseGender(groupChat.getLimitedGender()));
            chat.setMemberCount(groupChat.getMemberCount());
            chat.setMemberFromCircleCount(groupChat.getMemberFromCircleCount());
            chat.setName(groupChat.getName());
            chat.setNeedPassword(groupChat.isNeedPassword());
            chat.setNewGroupChat(groupChat.isNewGroupChat());
            chat.setNotifyNewMessage(groupChat.getNotifyNewMessage());
            chat.setOwner(groupChat.isOwner());
            chat.setOwnerFromCircle(groupChat.isOwnerFromCircle());
            chat.setPassword(groupChat.getPassword());
            chat.setPasswordHint(groupChat.getPasswordHint());
            chat.setStatus(GroupMemberStatus.parseGroupMemberStatus(groupChat.getStatus()));
            chat.setTodayMsgCount(groupChat.getTodayMsgCount());
            chat.setValidationNeeded(groupChat.validationNeeded());
            chat.setValidationQuestion(groupChat.getValidationQuestion());
            // Ban type and ban cancel time are copied as they are; this parser does not interpret
            // them.
            chat.setGroupChatBanType(groupChat.getGroupChatBanType());
            chat.setGroupBanCancelTime(groupChat.getGroupBanCancelTime());
            chat.setChecking(groupChat.isChecking());
            chat.setNameIllegal(groupChat.isNameIllegal());
            // Without a user on the server object, the login user id and avatar are not set here
            // and keep whatever the chat returned by getChat already held.
            if (groupChat.getUser() != null) {
                chat.setLoginUserId(groupChat.getUser().getId());
                chat.setLoginUserAvatar(groupChat.getUser().getAvatar());
            }
        }
        return chat;
    }
}
