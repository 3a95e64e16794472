/*
 * Caches chats by id in a map filled lazily from ChatDao; every write updates the map and the DAO
 * together and then notifies listeners.
 */
package com.belvinia.mifengapp.mifeng.models.storages.chat;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.chat.ChatDao;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatStorage extends BaseStorage {
    private Map<String, ChatBase> mapChats;
    private ChatDao chatDao;

    public ChatStorage(SQLiteDatabase db) {
        chatDao = new ChatDao(db);
        mapChats = new HashMap<String, ChatBase>();
    }

    public ChatBase getChatById(String chatId) {
        // Testing containsKey rather than null means a chat the DAO does not find is stored as
        // null and not queried again until updateChat or updateChats stores a real value.
        if(!mapChats.containsKey(chatId)) {
            ChatBase base = chatDao.queryChatByChatId(chatId);
            mapChats.put(chatId, base);

        }
        return mapChats.get(chatId);
    }

    public void updateMaxAsReadId(String chatId, String maxAsReadId) {
        ChatBase base = getChatById(chatId);
        if(base != null) {
            base.setMaxAsReadId(maxAsReadId);
            chatDao.updateChat(base);
            notifyDataChanged(ChangeType.UPDATE, chatId);
        }
    }

    public void updateChats(List<? extends ChatBase> chats) {
        // A null or empty list is ignored, with no DAO call and no notice.
        if(!AppUtils.isNullOrEmpty(chats)) {
            for (ChatBase base : chats) {
                mapChats.put(base.getChatId(), base);
            }
            chatDao.updateChats(chats);
            notifyDataChanged(ChangeType.BATCH_UPDATE, null);
        }
    }

    public void updateChat(ChatBase chat) {
        if(chat != null) {
            mapChats.put(chat.getChatId(), chat);
            chatDao.updateChat(chat);
            notifyDataChanged(ChangeType.UPDATE, chat.getChatId());
        }
    }

    public void deleteChat(ChatBase chat) {
        if(chat != null) {
            chatDao.deleteChat(chat);
            mapChats.remove(chat.getChatId());
            notifyDataChanged(ChangeType.DELETE, chat.getChatId());
        }
    }
}
