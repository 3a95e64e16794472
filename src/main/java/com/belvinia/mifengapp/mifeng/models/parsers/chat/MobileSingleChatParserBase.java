/*
 * Serves as the template for one-to-one chat parsers. The public parseItem checks that the server
 * chat is a MobileSingleChat and hands it to the subclass's typed overload, which creates and
 * fills the specific entity. It then writes the fields every single chat shares, so subclass
 * fields are set first and the shared ones after.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileSingleChat;

abstract class MobileSingleChatParserBase extends MobileChatParserBase {

    @Override
    public ChatBase parseItem(MobileChat mobileChat) {
        SingleChatBase singleChat = null;
        if (!(mobileChat instanceof MobileSingleChat)) {
            logger.error("mobileChat is not an instance of MobileSingleChat");
        } else {
            MobileSingleChat mobileSingleChat = (MobileSingleChat) mobileChat;
            // The argument's static type is MobileSingleChat, so Java binds this call to the
            // abstract overload, not back to this method. The result is used at once, so it must
            // be non-null for a matching input.
            singleChat = parseItem(mobileSingleChat);

            singleChat.setBlockedByConverser(mobileSingleChat.isBlockedByConverser());
            singleChat.setBlockedByLoginUser(mobileSingleChat.isBlockedByLoginUser());
            singleChat.setChatId(mobileSingleChat.getChatId());
            // Requires a non-null converser, because its avatar, id, anonymity, name and user id
            // are read without a check.
            singleChat.setConverserAvatar(mobileSingleChat.getConverser().getAvatar());
            singleChat.setConverserId(mobileSingleChat.getConverser().getId());
            singleChat.setAnonymous(mobileSingleChat.getConverser().isAnonymous());
            singleChat.setConverserName(mobileSingleChat.getConverser().getName());
            singleChat.setUserId(mobileSingleChat.getConverser().getUserId());
            // Stores the current wall-clock time next to remainTimeInMs, recording when that
            // remaining time was read.
            singleChat.setLastCalRemainTimeInMs(System.currentTimeMillis());
            singleChat.setRemainTimeInMs(mobileSingleChat.getRemainTimeInMs());
            singleChat.setRemark(mobileSingleChat.getRemark());
            singleChat.setTotalTimeInMs(mobileSingleChat.getTotalTimeInMs());
        }
        return singleChat;
    }

    /**
     * Subclasses create the concrete chat and set their type-specific fields here.
     */
    protected abstract SingleChatBase parseItem(MobileSingleChat mobileChat);

}
