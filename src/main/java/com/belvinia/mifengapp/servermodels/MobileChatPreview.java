/*
 * Carries a chat preview for the message list page: the chat, its last message, a list of latest
 * messages and an allData flag. The unread count and a last-history-comparison time are handed to
 * the MobilePreview superclass. The shorter constructor delegates to the longer one, so both paths
 * set the fields the same way.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;
import java.util.List;

/**
 * 用于在消息列表页向前端输出聊天预览
 *
 */
public class MobileChatPreview extends MobilePreview {
	private static final long serialVersionUID = -3801718587968479512L;

	private MobileChat chat;
	private MobileChatMessage lastMessage;
	private List<MobileChatMessage> latestMessages;
	private boolean allData;

	MobileChatPreview() {
	}

	public MobileChatPreview(MobileChat chat, MobileChatMessage lastMessage, long unreadCount, List<MobileChatMessage> latestMessages,
			boolean allData) {
		// When no comparison time is given, the epoch (new Date(0), millisecond 0) is passed as
		// the default.
		this(chat, lastMessage, unreadCount, latestMessages, allData, new Date(0));
	}

	public MobileChatPreview(MobileChat chat, MobileChatMessage lastMessage, long unreadCount, List<MobileChatMessage> latestMessages,
			boolean allData, Date lastHistoryComparison) {
		super(unreadCount, lastHistoryComparison);
		this.chat = chat;
		this.lastMessage = lastMessage;
		this.latestMessages = latestMessages;
		this.allData = allData;
	}

	public MobileChat getChat() {
		return chat;
	}

	public void setChat(MobileChat chat) {
		this.chat = chat;
	}

	public MobileChatMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(MobileChatMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * Returns the same list object the constructor received, not a separate list.
	 */
	public List<MobileChatMessage> getLatestMessages() {
		return latestMessages;
	}

	public boolean isAllData() {
		return allData;
	}

	@Override
	public String toString() {
		return "MobileChatPreview [chat=" + chat + ", lastMessage=" + lastMessage + ", latestMessages=" + latestMessages + ", allData="
				+ allData + ", super" + super.toString() + "]";
	}

}
