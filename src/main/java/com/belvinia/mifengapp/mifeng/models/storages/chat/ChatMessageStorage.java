/*
 * Keeps an in-memory cache of chat messages per chat id, backed by ChatMessageDao, and tracks the
 * earliest and latest known message id of each chat. Almost every read and write goes through
 * getChatMessagesByChatId. On first use for a chat it loads the stored messages plus the
 * send-failed ones and caches that list, then keeps returning the same mutable list. Most
 * mutations edit that cached list, mirror the change through the dao, and then call
 * notifyDataChanged with an update, batch-update or delete type. Separately, a map of voice
 * message ids to read times is loaded lazily from a private file, pruned of entries older than two
 * days, and rewritten on a background thread after each change.
 */
package com.belvinia.mifengapp.mifeng.models.storages.chat;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.chat.ChatMessageDao;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgAuthorRetracted;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImgBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSys;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSysRetracted;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileChatAuthorRetractedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageStorage extends BaseStorage {

    private static final Logger logger = LoggerFactory.getLogger(ChatMessageStorage.class);

    /**
     * Maps a voice message id to the time in milliseconds it was marked read. It stays null until
     * getHasReadVoices first loads it, so read it only through that method.
     */
    private HashMap<String, Long> hasReadVoices;
    private FileHelper            fileHelper;

    private ChatMessageDao chatMessageDao;

    /**
     * Holds, per chat id, the list that getChatMessagesByChatId returns. Methods here change these
     * lists in place, so the cache and the list a caller holds are the same object until a reload
     * replaces it.
     */
    private HashMap<String, List<ChatMessage>> messageCache = new HashMap<String, List<ChatMessage>>();
    // 每个会话已知的最早/最新消息 id
    private HashMap<String, String> minIds = new HashMap<String, String>();
    /**
     * A database load takes these ids straight from the first and last loaded message. Merges
     * instead take them from the first or last message that has a non-empty id.
     */
    private HashMap<String, String> maxIds = new HashMap<String, String>();


    public ChatMessageStorage(SQLiteDatabase db) {
        chatMessageDao = new ChatMessageDao(db);
        fileHelper = AppFacade.instance().getFileHelper();
    }

    public boolean isVoiceRead(String id) {
        return getHasReadVoices().containsKey(id);
    }

    /**
     * Marks the voice as read in memory at once. It then hands a copy of the map to the background
     * writer, so later changes to the live map cannot interleave with the write.
     */
    public void setVoiceRead(String id, long time) {
    	getHasReadVoices().put(id, time);
        final HashMap<String, Long> tmpHasPlayedVoices = new HashMap<>(getHasReadVoices());
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    fileHelper.writePrivate("hasReadVoices", tmpHasPlayedVoices);
                } catch (Exception e) {
                    // A failed write is only logged. Memory still records the voice as read, but
                    // the file lags until a later successful write.
                    logger.error(e.toString(), e);
                }
            }
        });
    }

    /**
     * Pruning runs only on this first load. Entries added during the process stay in memory until
     * the next load from file.
     */
    private HashMap<String, Long> getHasReadVoices() {
    	if (hasReadVoices == null) {
    		try {
                hasReadVoices = fileHelper.readPrivate("hasReadVoices",
                        new TypeReference<HashMap<String, Long>>() {
                        });
                long currentTime = System.currentTimeMillis();
                // 超过两天的数据优先清理 1000 * 60 * 60 * 24 * 2
                long timeToClear = 172800000;
                Iterator<Map.Entry<String, Long>> it = hasReadVoices.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    // With a now of 300000000, an entry at 100000000 is 200000000 old and is
                    // dropped. An entry exactly 172800000 old is kept because the test is strictly
                    // greater.
                    if (currentTime - entry.getValue() > timeToClear) {
                        it.remove();
                    }
                }
            } catch (Exception e) {
            	// Any failure while reading or pruning leaves an empty map, so every earlier read
            	// mark is forgotten.
            	hasReadVoices = new HashMap<String, Long>();
            }
    	}
    	return hasReadVoices;
	}

    /**
     * 根据群聊 id 获取聊天信息里面最早的消息 id
     *
     * @param chatId 群聊 id
     * @return messageId
     */
    public String getMinIdByChatId(String chatId) {
        getChatMessagesByChatId(chatId); // 此处为了缓存特意请求加载数据库。
        // This is still null for a chat whose load returned no messages.
        return chatId == null ? null : minIds.get(chatId);
    }

    /**
     * 根据群聊 id 获取聊天信息里面最新的消息 id
     *
     * @param chatId 群聊 id
     * @return messageId
     */
    public String getMaxIdByChatId(String chatId) {
        getChatMessagesByChatId(chatId); // 此处为了缓存特意请求加载数据库。
        return chatId == null ? null : maxIds.get(chatId);
    }

    private void setMinIdByChatId(String chatId, String messageId) {
        if(chatId != null) {
            minIds.put(chatId, messageId);
        }
    }

    private void setMaxIdByChatId(String chatId, String messageId) {
        if(chatId != null) {
            maxIds.put(chatId, messageId);
        }
    }

    /**
     * Scans from the front and skips messages with a null or empty id. For ids ["", "a", "b"] it
     * returns "a", and it returns null when no message has an id.
     */
    private String getMinIdByMessages(List<ChatMessage> messages) {
        for(int i = 0; i < messages.size(); i++) {
            ChatMessage chatMessage = messages.get(i);
            if(!StringUtils.isEmpty(chatMessage.getMsgId())) {
                return chatMessage.getMsgId();
            }
        }
        return null;
    }

    /**
     * Scans from the end. For ids ["a", "b", ""] it returns "b".
     */
    private String getMaxIdByMessages(List<ChatMessage> messages) {
        for(int i = messages.size(); i > 0; i--) {
            ChatMessage chatMessage = messages.get(i - 1);
            if(!StringUtils.isEmpty(chatMessage.getMsgId())) {
                return chatMessage.getMsgId();
            }
        }
        return null;
    }

    public List<ChatMessage> getChatMessagesByChatId(String chatId) {
        return getChatMessagesByChatId(chatId, false);
    }

    /**
     * The result follows cache order. Every IMAGE message must carry a ChatMsgImgBase item, or the
     * cast throws.
     */
    public ArrayList<Image> getChatImages(String chatId) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        ArrayList<Image> images = new ArrayList<Image>();
        for (ChatMessage message : messages) {
            if (message.getType() == ChatMessage.Type.IMAGE) {
                images.add(Image.parseChatImg((ChatMsgImgBase) message.getChatMsgItem()));
            }
        }
        return images;
    }

    public ArrayList<Image> getChatEmoctionImages(String chatId) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        ArrayList<Image> images = new ArrayList<Image>();
        for (ChatMessage message : messages) {
            if (message.getType() == ChatMessage.Type.EMOTICON) {
                images.add(Image.parseChatImg((ChatMsgEmoticon) message.getChatMsgItem()));
            }
        }
        return images;
    }

    /**
     * A null chat id gets a fresh list that is not cached, so changes to it are lost. A reload
     * puts a new list object into the cache, and callers still holding the old list keep stale
     * contents.
     */
    public List<ChatMessage> getChatMessagesByChatId(String chatId, boolean reload) {
        List<ChatMessage> messages;
        if(chatId == null) {
            messages = new ArrayList<ChatMessage>();
        } else {
            messages = messageCache.get(chatId);
            if(messages == null || reload) {
                // Loads with no practical limit and a time argument of 0.
                messages = chatMessageDao.queryMessageByChatId(chatId, Integer.MAX_VALUE, 0L, 0);
                messageCache.put(chatId, messages);
                // On an empty result the ids are left as they were, so after a reload of an
                // emptied chat the earlier min and max ids remain.
                if(!AppUtils.isNullOrEmpty(messages)) {
                    setMinIdByChatId(chatId, messages.get(0).getMsgId());
                    setMaxIdByChatId(chatId, messages.get(messages.size()-1).getMsgId());
                }

                // Send-failed messages are appended after the min and max ids are taken. They
                // therefore never set those ids and always sit at the end of a freshly loaded
                // list.
                List<ChatMessage> sendFailedMessages = getSendFailedChatMessagesByChatId(chatId);
                messages.addAll(sendFailedMessages);
            }

        }
        return messages;

    }

    private List<ChatMessage> getSendFailedChatMessagesByChatId(String chatId) {
        List<ChatMessage> messages;
        if (chatId == null) {
            messages = new ArrayList<ChatMessage>();
        } else {
            // The final argument 2, instead of the 0 used for the main load, selects the messages
            // this class treats as send-failed.
            messages = chatMessageDao.queryMessageByChatId(chatId, Integer.MAX_VALUE, 0L, 2);
        }
        return messages;
    }

    /**
     * 获取群聊的历史消息
     *
     * @param chatId 群聊 id
     * @return List<ChatMessage>
     */
    public List<ChatMessage> getHistoryMessagesByChatId(String chatId) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        if(AppUtils.isNullOrEmpty(messages)) {
            return new ArrayList<ChatMessage>();
        } else {
            // Passes the time of the first cached message as the dao's time bound. What comes back
            // depends on how the dao applies that bound.
            return chatMessageDao.queryMessageByChatId(chatId, Integer.MAX_VALUE, messages.get(0).getTime(), 0);
        }
    }

    public ChatMessage getLastChatMessageByChatId(String chatId) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        ChatMessage chatMessage = null;
        if (!AppUtils.isNullOrEmpty(messages)) {
            // This can be a send-failed message, because those are placed at the end on load.
            chatMessage = messages.get(messages.size() - 1);
        }
        return chatMessage;
    }

    /**
     * Duplicates are detected with ChatMessage.equals against the cached list. The min and max ids
     * are not updated, and a null chat id makes this a no-op.
     */
    public void addChatMessage(ChatMessage chatMessage) {
        String chatId = chatMessage.getChatId();
        if(chatId != null) {
            List<ChatMessage> messages = getChatMessagesByChatId(chatId);
            if (messages.contains(chatMessage)) {
                return;
            } else {
                messages.add(chatMessage);
                chatMessageDao.saveChatMessage(chatId, chatMessage);
                notifyDataChanged(ChangeType.UPDATE, chatId);
            }
        }
    }

    /**
     * Changes memory only, with no dao call. A message that was not in the list is still appended.
     */
    public void moveToLastPos(String chatId, ChatMessage chatMessage) {
        if(chatId != null) {
            List<ChatMessage> messages = getChatMessagesByChatId(chatId);
            messages.remove(chatMessage);
            messages.add(chatMessage);
            notifyDataChanged(ChangeType.UPDATE, chatId);
        }
    }

    public void updateChatMessage(ChatMessage chatMessage) {
        chatMessageDao.updateChatMessage(chatMessage);
        notifyDataChanged(ChangeType.UPDATE, chatMessage.getChatId());
    }

    public void updateChatMessages(List<ChatMessage> chatMessages) {
        chatMessageDao.updateChatMessages(chatMessages);
        if (!AppUtils.isNullOrEmpty(chatMessages)) {
            // Notifies only the chat of the first message, so a list spanning several chats
            // notifies just one.
            notifyDataChanged(ChangeType.UPDATE, chatMessages.get(0).getChatId());
        }
    }

    /**
     * Builds an author-retracted placeholder with the same id, deletes the stored row and writes
     * the placeholder. The cached list is left as is.
     */
    public void retractedChatMessage(String chatId, MobileChatAuthorRetractedMessage retractedMessage) {
        if (retractedMessage != null) {
            ChatMessage cm = new ChatMessage();
            cm.setChatId(chatId);
            cm.setMsgId(retractedMessage.getId());
            cm.setTime(retractedMessage.getTime().getTime());
            cm.setChatMsgItem(new ChatMsgAuthorRetracted(retractedMessage.getInfo()));
            chatMessageDao.deleteMessagesByChatId(chatId, retractedMessage.getId());
            chatMessageDao.updateChatMessage(cm);
            notifyDataChanged(ChangeType.BATCH_UPDATE, chatId);
        }
    }

    /**
     * 作者撤回事件
     *
     * @param chatId
     * @param messageId
     * @param title
     */
    public void retractedChatMessageByEvent(String chatId, String messageId, String title) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        int len = messages.size();
        boolean notify = false;
        for (int i = 0; i < len; i++) {
            ChatMessage cm = messages.get(i);
            if (StringUtils.equals(messageId, cm.getMsgId())
                    && !cm.isSysRetracted()) {
                ChatMessage retractCM = new ChatMessage();
                retractCM.setMsgId(cm.getMsgId());
                retractCM.setChatId(chatId);
                retractCM.setTime(cm.getTime());
                retractCM.setChatMsgItem(new ChatMsgAuthorRetracted(title));
                messages.remove(i);
                // Removing and re-inserting at the same index keeps the placeholder in the
                // original position. The list size is unchanged, so the length captured before the
                // loop stays valid.
                messages.add(i, retractCM);
                chatMessageDao.deleteMessagesByChatId(chatId, messageId);
                chatMessageDao.updateChatMessage(retractCM);
                notify = true;
                break;
            }
        }
        if (notify) {
            notifyDataChanged(ChangeType.BATCH_UPDATE, chatId);
        }

    }

    public void notifyDataChange(String chatId) {
        notifyDataChanged(ChangeType.BATCH_UPDATE, chatId);
    }
    
    /**
     * Each id replaces at most its first matching message, in memory and in the database, with a
     * system-retracted placeholder. That placeholder carries the author's id and avatar and
     * whether the message came from the logged-in user. No notification is sent; the return value
     * tells the caller whether anything changed. Repeating the call for the same ids returns false
     * because sys-retracted messages are skipped.
     */
    public boolean retractedChatMessages(String chatId, Set<String> messageIds) {
        boolean isRetracted = false;
        if (!AppUtils.isNullOrEmpty(messageIds)) {
            List<ChatMessage> messages = getChatMessagesByChatId(chatId);
            for (String messageId : messageIds) {
                int len = messages.size();
                for (int i = 0; i < len; i++) {
                    ChatMessage cm = messages.get(i);
                    if (StringUtils.equals(messageId, cm.getMsgId())
                            && !cm.isSysRetracted()) {
                        // Each matching message must have a non-null user.
                        ChatMsgSysRetracted sysRetracted = new ChatMsgSysRetracted(cm.getUser()
                                .getId(), cm.getUser().getAvatar(), cm.isFromLoginUser());
                        ChatMessage cc = new ChatMessage();
                        cc.setChatId(chatId);
                        cc.setMsgId(cm.getMsgId());
                        cc.setTime(cm.getTime());
                        cc.setChatMsgItem(sysRetracted);
                        messages.remove(i);
                        messages.add(i, cc);
                        chatMessageDao.deleteMessage(cm);
                        chatMessageDao.updateChatMessage(cc);
                        isRetracted = true;
                        break;
                    }
                }
            }
        }
        return isRetracted;
    }

    /**
     * Only database rows are deleted, and every cached message whose id matches is passed to the
     * dao. The cached list keeps them and no notification is sent.
     */
    public boolean removeChatMessages(String chatId, Set<String> messageIds) {
        boolean isRemoved = false;
        if (!AppUtils.isNullOrEmpty(messageIds)) {
            List<ChatMessage> messages = getChatMessagesByChatId(chatId);
            for (String messageId : messageIds) {
                int len = messages.size();
                for (int i = 0; i < len; i++) {
                    ChatMessage cm = messages.get(i);
                    if (StringUtils.equals(messageId, cm.getMsgId())) {
                        chatMessageDao.deleteMessage(cm);
                        isRemoved = true;
                    }
                }
            }
        }
        return isRemoved;
    }

    /**
     * 删除一条消息
     * 
     * @param chat
     */
    public void deleMessage(ChatMessage chat) {
        chatMessageDao.deleteMessage(chat);
    }

    public void setTransientImageMessageRead(String chatId, String messageId) {
        List<ChatMessage> chatMessages = getChatMessagesByChatId(chatId);
        int len = chatMessages.size();
        for (int i = 0; i < len; i++) {
            ChatMessage message = chatMessages.get(i);
            // Only the first matching transient image is changed. Its item is mutated in place, so
            // the cached object shows the read state before the dao persists it.
            if (message.isTransientImage()
                    && StringUtils.equals(message.getMsgId(), messageId)) {
                ChatMsgTransientImg chatMsgTransientImg = (ChatMsgTransientImg) message
                        .getChatMsgItem();
                chatMsgTransientImg.setRead(true);
                chatMessageDao.updateChatMessage(message);
                notifyDataChanged(ChangeType.UPDATE, chatId);
                break;
            }
        }
    }

    public void removeSendFailedMessage(ChatMessage message) {
        if (message.getChatId() != null) {
            List<ChatMessage> messages = getChatMessagesByChatId(message.getChatId());
            // The database delete and the notification happen only when the message was present in
            // the cached list.
            if (messages.remove(message)) {
                chatMessageDao.deleteMessage(message);
                notifyDataChanged(ChangeType.DELETE, message.getChatId());
            }
        }
    }

    /**
     * Trims memory only; the database and the min id are unchanged. With 50 cached messages and
     * number 20, indices 30 to 49 remain. number must not be negative, or subList throws.
     */
    public void retainLastChatMessagesInMem(String chatId, int number) {
        if(StringUtils.isNotBlank(chatId)) {
            List<ChatMessage> chatMessages = getChatMessagesByChatId(chatId);
            if (chatMessages.size() > number) {
                // Copied first because subList is a view of the list that is cleared next.
                List<ChatMessage> tmp = new ArrayList<ChatMessage>(chatMessages.subList(chatMessages
                        .size() - number, chatMessages.size()));
                chatMessages.clear();
                chatMessages.addAll(tmp);
                notifyDataChanged(ChangeType.UPDATE, chatId);
            }
        }
    }

    public GroupMemberStatus getGroupMemberStatusByUserId(String chatId, String userId) {
        GroupMemberStatus status = null;
        List<ChatMessage> chatMessages = getChatMessagesByChatId(chatId);
        // Scans from the oldest message and stops at the first group-member entry for the user.
        // Returns null if there is none.
        for (ChatMessage chatMessage : chatMessages) {
            if (chatMessage.isGroupMember()) {
                ChatMsgGroupMember chatMsgGroupMember = (ChatMsgGroupMember) chatMessage
                        .getChatMsgItem();
                if (StringUtils.equals(userId, chatMsgGroupMember.getMemberId())) {
                    status = chatMsgGroupMember.getStatus();
                    break;
                }
            }
        }
        return status;
    }

    /**
     * 在此方法里面会全量清理群聊的消息内容并将拉取到的消息放入 内存和数据库
     *
     * @param chatId 聊天 id
     * @param chatMessages 消息列表
     */
    private void addReloadMessages(String chatId, List<ChatMessage> chatMessages) {
        if(chatId != null) {
            // 内存处理
            List<ChatMessage> oldChatMessages = getChatMessagesByChatId(chatId);
            if (!AppUtils.isNullOrEmpty(chatMessages)) {
                // With the new list empty, both ids become null.
                setMinIdByChatId(chatId, getMinIdByMessages(chatMessages));
                setMaxIdByChatId(chatId, getMaxIdByMessages(chatMessages));
            } else {
                setMinIdByChatId(chatId, null);
                setMaxIdByChatId(chatId, null);
            }
            // 记录未发送成功的消息
            List<ChatMessage> sendFailedCMs = new ArrayList<ChatMessage>();

            // Every message whose status is not normal is kept and re-added after the new
            // messages.
            for (ChatMessage cm : oldChatMessages) {
                if (cm.getStatus() != ChatMessage.STATUS_NORMAL) {
                    sendFailedCMs.add(cm);
                }
            }
            // Clearing and refilling keeps the same list object in the cache, so callers holding
            // it see the new contents.
            oldChatMessages.clear();
            oldChatMessages.addAll(chatMessages);
            if (!AppUtils.isNullOrEmpty(sendFailedCMs)) {
                oldChatMessages.addAll(sendFailedCMs);
            }
            // 数据库处理
            // 1. 删除原纪录
            // 2. 保存新纪录
            chatMessageDao.deleteMessagesByChatId(chatId);
            chatMessageDao.saveChatMessages(chatId, oldChatMessages);
            notifyDataChanged(ChangeType.UPDATE, chatId);
        }
    }

    /**
     * 加载消息使用 内存和数据库内容会补全上拉产生的消息
     *
     * @param chatId 聊天 id
     * @param chatMessages 消息列表
     */
    public void addHistoryMessages(String chatId, List<ChatMessage> chatMessages, boolean refreshData) {
        if(!AppUtils.isNullOrEmpty(chatMessages)) {

            // This must run before the id is set. Loading an uncached chat sets min and max from
            // the database and would overwrite the page's id.
            List<ChatMessage> oldChatMessages = getChatMessagesByChatId(chatId);
            setMinIdByChatId(chatId, getMinIdByMessages(chatMessages));
            // Prepends the older page, and the max id is not touched. Without refreshData only
            // memory changes.
            oldChatMessages.addAll(0, chatMessages);
            if(refreshData) {
                // Rows older than the page's first message are removed before the page is saved,
                // which keeps the database from holding gaps or duplicates older than the page.
                chatMessageDao.deleteChatMessagesByChatIdBeforeTime(chatId, chatMessages.get(0).getTime());
                chatMessageDao.saveChatMessages(chatId, chatMessages);
            }
            notifyDataChanged(ChangeType.UPDATE, chatId);
        }
        
    }
    
    /**
     * 添加消息，可选择全量重置数据库和内存数据
     * 
     * @param chatId 聊天 id
     * @param chatMessages 消息列表
     * @param reload 是否重新加载
     */
    public void addChatMessages(String chatId, List<ChatMessage> chatMessages, boolean reload) {
        if(reload) {
            addReloadMessages(chatId, chatMessages);
        } else {
            addChatMessages(chatId, chatMessages);
        }
    }

    private void addChatMessages(String chatId, List<ChatMessage> chatMessages) {
        if (!AppUtils.isNullOrEmpty(chatMessages)) {
            // 更新群聊的消息缓存相关
            if(getMinIdByChatId(chatId) == null) {
                setMinIdByChatId(chatId, getMinIdByMessages(chatMessages));
            }
            // Set after getMinIdByChatId, whose load of an uncached chat resets the max id.
            setMaxIdByChatId(chatId, getMaxIdByMessages(chatMessages));

            // Works on a copy so that removing matched messages leaves the caller's list intact.
            ArrayList<ChatMessage> addChatMessages = new ArrayList<ChatMessage>(chatMessages);
            // 合并存在的消息
            List<ChatMessage> oldChatMessages = getChatMessagesByChatId(chatId);
            Iterator<ChatMessage> addCMIt = addChatMessages.iterator();
            // The length is fixed before the loop, so incoming messages are compared only with old
            // ones. Two equal incoming messages are both added.
            int oldChatMsgLen = oldChatMessages.size();
            List<ChatMessage> updateOldCMs = new ArrayList<ChatMessage>();
            while (addCMIt.hasNext()) {
                ChatMessage addCM = addCMIt.next();
                for (int i = 0; i < oldChatMsgLen; i++) {
                    ChatMessage oldCM = oldChatMessages.get(i);
                    // 合并时没有 msgId 的系统消息需要单独判断
                    if (oldCM.isSystem() && StringUtils.isEmpty(oldCM.getMsgId())) {
                        // 新消息也是系统消息时，内容相同则合并
                        if (addCM.getType() == ChatMessage.Type.SYSTEM) {
                            ChatMsgSys addCMSys = (ChatMsgSys) addCM.getChatMsgItem();
                            ChatMsgSys oldCMSys = (ChatMsgSys) oldCM.getChatMsgItem();
                            // 判断系统消息的内容是否相同
                            if (StringUtils.equals(addCMSys.getContent(), oldCMSys.getContent())) {
                                oldCM.update(addCM);
                                addCMIt.remove();
                                updateOldCMs.add(oldCM);
                                break;
                            }
                        }
                    } else {
                        // 已存在相同 id 的消息，不再重复添加
                        if (StringUtils.equals(oldCM.getMsgId(), addCM.getMsgId())) {
                            addCMIt.remove();
                            break;
                        }
                    }
                }
            }
            oldChatMessages.addAll(addChatMessages);
            updateOldCMs.addAll(addChatMessages);
            // Saves the updated old system messages plus the genuinely new ones. Old [id1, system
            // "x" without id] and incoming [id1, system "x", id2] append only id2 and save [the
            // old "x", id2].
            chatMessageDao.saveChatMessages(chatId, updateOldCMs);
            notifyDataChanged(ChangeType.UPDATE, chatId);
        }
    }

    public void deleteChatMessagesByChatId(String chatId) {
        // The send-failed messages are cleared from the cache as well. Min and max become null, so
        // the next merge sets them afresh.
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        messages.clear();
        chatMessageDao.deleteMessagesByChatId(chatId);
        setMinIdByChatId(chatId, null);
        setMaxIdByChatId(chatId, null);
        notifyDataChanged(ChangeType.DELETE, chatId);
    }

    /**
     * 删除时间戳早于某个时间戳之前的消息 成功的、删除指定时间戳之前聊天消息
     *
     * @param chatId
     */
    public void deleteChatMessagesByChatIdBeforeTime(String chatId, long time) {
        List<ChatMessage> messages = getChatMessagesByChatId(chatId);
        Iterator<ChatMessage> it = messages.iterator();
        while (it.hasNext()) {
            ChatMessage cm = it.next();
            // Only normal-status messages strictly before the time leave memory. With time 1000, a
            // normal message at 999 goes, one at 1000 stays, and a failed one at 500 stays. The
            // min id is not updated.
            if ((cm.getStatus() == ChatMessage.STATUS_NORMAL) && (cm.getTime() < time)) {
                it.remove();
            }
        }
        chatMessageDao.deleteChatMessagesByChatIdBeforeTime(chatId, time);
        notifyDataChanged(ChangeType.DELETE, chatId);
    }
}
