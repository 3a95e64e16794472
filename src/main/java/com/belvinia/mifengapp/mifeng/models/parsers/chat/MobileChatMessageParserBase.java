/*
 * A template for turning a server chat message into a ChatMessage. parse fills the fields shared
 * by every message kind, then calls the subclass's parseItem for the kind-specific item.
 * Subclasses implement only parseItem. A null message returns null without calling parseItem.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.dao.chat.ChatMessageDao;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatUserMessage;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MobileChatMessageParserBase {
    /**
     * The logger is named after ChatMessageDao, so log lines from every parser subclass appear
     * under that class name.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ChatMessageDao.class);

    public ChatMessage parse(MobileChatMessage mobileChatMessage, String chatId) {
        ChatMessage result = null;
        if (mobileChatMessage == null) {
            result = null;
        } else {
            result = new ChatMessage();
            result.setChatId(chatId);
            // A missing time is stored as 0; otherwise the value of the time object's getTime() is
            // stored.
            result.setTime(mobileChatMessage.getTime() == null ? 0 : mobileChatMessage.getTime().getTime());
            result.setMsgId(mobileChatMessage.getId());
            // Local id, login-user flag and user details apply only to user messages; other kinds
            // keep the defaults.
            if (mobileChatMessage instanceof MobileChatUserMessage) {
                MobileChatUserMessage userMessage = (MobileChatUserMessage) mobileChatMessage;
                result.setLocalId(userMessage.getLocalId());
                result.setFromLoginUser(userMessage.isFromLoginUser());
                // VIP, liked flag and liked count are set only when a user is present.
                // BooleanUtils.toBoolean turns a null Boolean into false, and a null liked count
                // becomes 0.
                if (userMessage.getUser() != null) {
                    result.setUser(ScopedUser.parseScopedUser(userMessage.getUser()));
                    result.setVip(BooleanUtils.toBoolean(userMessage.isVip()));
                    result.setLikedByCurUser(BooleanUtils.toBoolean(userMessage.getLikedByCurUser()));
                    result.setLikedCount(userMessage.getLikedCount() == null ? 0L : userMessage.getLikedCount().longValue());
                }
            }
            // parseItem runs last and may return null for a mismatched subtype, and the
            // ChatMessage is still returned with that null item.
            result.setChatMsgItem(parseItem(mobileChatMessage));
        }
        return result;
    }

    protected abstract ChatMsgItemBase parseItem(MobileChatMessage mobileChatMessage);
}
