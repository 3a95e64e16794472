/*
 * Turns a group-chat member-ban message into a ChatMsgGroupBannedMember. It copies the ban id, the
 * member's id and avatar, and two display flags, then translates the server ban status into the
 * client status enum. Any other message type is logged and gives a null item.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupBannedMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileGroupChatMemberBanMessage;

public class MobileChatGroupBannedMemberMessageParser extends MobileChatMessageParserBase{

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgGroupBannedMember chatMsgGroupBannedMember = null;
        if(!(mobileChatMessage instanceof MobileGroupChatMemberBanMessage)){
            logger.error("mobileChatMessage is not an instance of MobileGroupChatMemberBanMessage");
        }else{
            // The item is created only after the type check passes, so a mismatched message never
            // produces a half-filled object.
            MobileGroupChatMemberBanMessage banMessage = (MobileGroupChatMemberBanMessage) mobileChatMessage;
            chatMsgGroupBannedMember = new ChatMsgGroupBannedMember();
            chatMsgGroupBannedMember.setBanId(banMessage.getBanId());
            // Requires getMember() to be non-null, because the id and avatar are read from it
            // directly.
            chatMsgGroupBannedMember.setMemberId(banMessage.getMember().getId());
            chatMsgGroupBannedMember.setMemberAvatar(banMessage.getMember().getAvatar());
            // canShowBanDetail and memberIsLoginUser are copied straight from the server flags.
            chatMsgGroupBannedMember.setCanShowBanDetail(banMessage.isCanShowBanDetail());
            chatMsgGroupBannedMember.setMemberIsLoginUser(banMessage.isMemberIsLoginUser());
            // Each server ban status maps one to one to the client status with the same name. A
            // status not listed leaves the item's status unset, and a null status throws from the
            // switch.
            switch (banMessage.getStatus()){
                case BANED_BY_REPORTS:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.BANED_BY_REPORTS);
                    break;
                case UNBANED_BY_OWNER:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.UNBANED_BY_OWNER);
                    break;
                case UNBANED_BY_SYSTEM:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.UNBANED_BY_SYSTEM);
                    break;
                case UNBANED_BY_VIP:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.UNBANED_BY_VIP);
                    break;
                case BANED_BY_OWNER:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.BANED_BY_OWNER);
                    break;
                case BANED_BY_ADMIN:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.BANED_BY_ADMIN);
                    break;
                case UNBANED_BY_ADMIN:
                    chatMsgGroupBannedMember.setStatus(ChatMsgGroupBannedMember.Status.UNBANED_BY_ADMIN);
                    break;
            }
        }
        return chatMsgGroupBannedMember;
    }
}
