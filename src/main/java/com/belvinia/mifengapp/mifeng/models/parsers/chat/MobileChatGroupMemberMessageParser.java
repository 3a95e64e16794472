/*
 * Turns a group-member message into a ChatMsgGroupMember. It copies the member's avatar and id
 * when a member is present, converts the status, and copies the kicked reason and removed-member
 * count.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatGroupMemberMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileChatGroupMemberMessageParser extends MobileChatMessageParserBase{
    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgGroupMember chatMsgGroupMember = null;
        // A mismatched subtype is logged and yields a null item.
        if(!(mobileChatMessage instanceof MobileChatGroupMemberMessage)){
            logger.error("mobileChatMessage is not an instance of MobileChatGroupMemberMessage");
        }else {
            chatMsgGroupMember = new ChatMsgGroupMember();
            MobileChatGroupMemberMessage memberMessage = (MobileChatGroupMemberMessage) mobileChatMessage;
            // With no member, avatar and id stay unset, but status, kicked reason and removed
            // count are still filled in.
            if(memberMessage.getMember() != null){
                chatMsgGroupMember.setMemberAvatar(memberMessage.getMember().getAvatar());
                chatMsgGroupMember.setMemberId(memberMessage.getMember().getId());
            }
            // The status is converted through GroupMemberStatus.parseGroupMemberStatus instead of
            // being copied raw.
            chatMsgGroupMember.setStatus(GroupMemberStatus.parseGroupMemberStatus(memberMessage.getStatus()));
            chatMsgGroupMember.setKickedReason(memberMessage.getKickedReason());
            chatMsgGroupMember.setRemovedMemberCount(memberMessage.getRemovedMemberCount());
        }
        return chatMsgGroupMember;
    }
}
