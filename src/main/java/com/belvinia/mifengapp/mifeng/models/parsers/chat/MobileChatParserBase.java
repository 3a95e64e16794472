/*
 * Base for parsers that turn a server chat into a local ChatBase; subclasses implement parseItem
 * and use getChat to start from the stored chat or a fresh one.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.servermodels.MobileChat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MobileChatParserBase {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    public abstract ChatBase parseItem(MobileChat mobileChat);

    @SuppressWarnings("unchecked")
    public <T extends ChatBase> T getChat(Class<T> type, String chatId) {
        T chat = (T) AppFacade.instance().getChatStorage().getChatById(chatId);
        if (chat == null) {
            try {
                chat = type.newInstance();
            } catch (InstantiationException e) {
                logger.error("getChat InstantiationException", e);
            } catch (IllegalAccessException e) {
                logger.error("getChat IllegalAccessException", e);
            }
        }
        return chat;
    }

}
