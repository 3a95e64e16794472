/*
 * Holds a chat preview for a group-application chat. It adds a notify-new-message flag to the
 * fields that MobileChatPreview keeps for the chat, its newest message, unread count, compact
 * message list and latest time.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;
import java.util.List;

public class MobileGroupApplicationPreview extends MobileChatPreview {
	
	private boolean notifyNewMessage;
	
	MobileGroupApplicationPreview() {
		
	}

	public MobileGroupApplicationPreview(MobileChat chat,
			MobileChatMessage newestMessage, long unreadMessageCount,
			List<MobileChatMessage> compactMessageList, boolean moreUnread,
			Date latestMsgTime, boolean notifyNewMessage) {
		// Passes every argument except the notify flag unchanged to MobileChatPreview.
		super(chat, newestMessage, unreadMessageCount, compactMessageList,
				moreUnread, latestMsgTime);
		this.notifyNewMessage = notifyNewMessage;
	}
	
	/**
	 * Named getNotifyNewMessage, not isNotifyNewMessage as in the aggregate preview, so code that
	 * looks up accessors by name sees a different property name for each class.
	 */
	public boolean getNotifyNewMessage() {
		return this.notifyNewMessage;
	}

	@Override
	public String toString() {
		return "MobileGroupApplicationPreview [notifyNewMessage="
				+ notifyNewMessage + ", MobileChatPreview=" + super.toString() + "]";
	}
}
