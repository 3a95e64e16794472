/*
 * Turns a group-chat invitation-style message into a ChatMsgGroupChat, copying the group chat's
 * id, name, description and image URL.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatGroupChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;

public class MobileChatGroupChatMessageParser extends MobileChatMessageParserBase{

    @Override
    protected ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage) {
        ChatMsgGroupChat chatMsgGroupChat = null;
        // Any other message type is logged and null is returned as the item.
        if(!(mobileChatMessage instanceof MobileChatGroupChatMessage)){
            logger.error("mobileChatMessage is not an instance of MobileChatGroupChatMessage");
        }else{
            chatMsgGroupChat = new ChatMsgGroupChat();
            MobileChatGroupChatMessage groupChatMessage = (MobileChatGroupChatMessage) mobileChatMessage;

            // The group-specific getters feed the item's generic chat id, name and description
            // fields.
            chatMsgGroupChat.setChatId(groupChatMessage.getGroupChatId());
            chatMsgGroupChat.setChatName(groupChatMessage.getGroupChatName());
            chatMsgGroupChat.setDescription(groupChatMessage.getGroupChatDescription());
            chatMsgGroupChat.setImageUrl(groupChatMessage.getImageUrl());
        }
        return chatMsgGroupChat;
    }
}
