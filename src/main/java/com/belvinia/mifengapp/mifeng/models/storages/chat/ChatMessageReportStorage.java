/*
 * Caches lists of chat message reports per ban id in memory. A list is replaced whole by
 * updateChatMessageReports and patched when a transient image is viewed. Both changes notify
 * listeners with BATCH_UPDATE and the key; returned lists are the cached objects, and an unknown
 * non-null key gets an empty list stored for it.
 */
package com.belvinia.mifengapp.mifeng.models.storages.chat;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessageReport;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatMessageReportStorage extends BaseStorage {

    private HashMap<String, List<ChatMessageReport>> messageCache = new HashMap<>();

    public ChatMessageReportStorage(SQLiteDatabase sqLiteDatabase) {
        super();
    }

    public List<ChatMessageReport> getChatMessageReportsByBanId(String banId) {
        if (banId == null) {
            // A null id yields an empty list that is not stored.
            return new ArrayList<>();
        }

        List<ChatMessageReport> messageReportList = messageCache.get(banId);

        if (messageReportList == null) {
            messageReportList = new ArrayList<>();
            messageCache.put(banId, messageReportList);
        }

        return messageReportList;
    }

    public void updateChatMessageReports(String banId, List<ChatMessageReport> chatMessageReports) {
        this.messageCache.put(banId, chatMessageReports);
        notifyDataChanged(ChangeType.BATCH_UPDATE, banId);
    }

    public void setTransientImageMessageRead(String chatId, String messageId) {
        List<ChatMessageReport> messageReports = getChatMessageReportsByBanId(chatId);
        int size = messageReports.size();
        for(int i=0; i<size; i++) {
            ChatMessageReport report = messageReports.get(i);
            // The type check runs first, so the cast below applies only to transient-image
            // messages. The report's own id is compared with messageId, and only the first match
            // is marked read.
            if (report.getMessage().isTransientImage() && StringUtils.equals(report.getId(), messageId)) {
                ChatMsgTransientImg transientImg = (ChatMsgTransientImg) report.getMessage().getChatMsgItem();
                transientImg.setRead(true);
                notifyDataChanged(ChangeType.BATCH_UPDATE, chatId);
                break;
            }
        }
    }
}
