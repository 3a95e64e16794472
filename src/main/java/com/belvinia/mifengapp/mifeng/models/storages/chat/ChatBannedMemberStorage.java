/*
 * Caches banned-member lists per chat id in memory only. The lists are filled by
 * updateChatBannedMembers and trimmed as members are kicked out or unbanned. Returned lists are
 * the cached objects, so changes made here and by callers share state; only removals notify
 * listeners, with the chat id.
 */
package com.belvinia.mifengapp.mifeng.models.storages.chat;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBannedMember;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatBannedMemberStorage extends BaseStorage {

    private HashMap<String, List<ChatBannedMember>> memberCache = new HashMap<>();

    public ChatBannedMemberStorage(SQLiteDatabase sqLiteDatabase) {
        super();
    }

    public List<ChatBannedMember> getChatBannedMembers(String chatId) {
        if (chatId == null) {
            // A null id gets a fresh list that is not stored, so changes to it are lost.
            return new ArrayList<>();
        }

        List<ChatBannedMember> members = memberCache.get(chatId);

        if (members == null) {
            // An unknown chat gets an empty list stored for it, so later removals and read flags
            // act on that same list.
            members = new ArrayList<>();
            memberCache.put(chatId, members);
        }

        return members;
    }

    public void updateChatBannedMembers(String chatId, List<ChatBannedMember> chatBannedMembers) {
        this.memberCache.put(chatId, chatBannedMembers);
    }

    public void onUserKickedOut(String chatId, String userId) {
        removeChatBannedMember(chatId, userId);
    }

    public void onUserCancelBan(String chatId, String userId) {
        removeChatBannedMember(chatId, userId);
    }

    private void removeChatBannedMember(String chatId, String userId) {
        List<ChatBannedMember> members = getChatBannedMembers(chatId);
        Iterator<ChatBannedMember> it = members.iterator();
        while(it.hasNext()) {
            ChatBannedMember bannedMember = it.next();
            if (StringUtils.equals(bannedMember.getBannedUser().getId(), userId)) {
                // The loop stops right after removing through the list, because advancing the
                // iterator after such a removal would throw ConcurrentModificationException on an
                // ArrayList. Only the first matching member is removed.
                members.remove(bannedMember);
                notifyDataChanged(ChangeType.BATCH_UPDATE, chatId);
                break;
            }
        }
    }

    public void setChatBannedMemberRead(String chatId) {
        List<ChatBannedMember> members = getChatBannedMembers(chatId);
        for(ChatBannedMember member : members) {
            member.setIsNew(false);
        }
    }

}
