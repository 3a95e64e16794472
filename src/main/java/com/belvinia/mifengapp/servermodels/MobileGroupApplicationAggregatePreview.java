/*
 * Holds a preview that groups several group-application chats under one entry. It keeps the latest
 * message and a notify flag, and takes its preview time from that message.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileGroupApplicationAggregatePreview extends MobilePreview {

	private MobileChatMessage lastMessage;
	
	private boolean notifyNewMessage;
	
	MobileGroupApplicationAggregatePreview() {
		
	}
	
	public MobileGroupApplicationAggregatePreview(
			MobileChatMessage lastMessage,
			boolean notifyNewMessage,
			long id) {
		
		// lastMessage must not be null, because its time is read here to pass to MobilePreview
		// before the field is assigned.
		super(id, lastMessage.getTime());
		this.lastMessage = lastMessage;
		this.notifyNewMessage = notifyNewMessage;
	}
	
	public MobileChatMessage getLastMessage() {
		return this.lastMessage;
	}
	
	public boolean isNotifyNewMessage() {
		return this.notifyNewMessage;
	}
	
	@Override
	public String toString() {
		return "MobileGroupApplicationAggregatePreview [lastMessage="
				+ lastMessage + ", notifyNewMessage=" + notifyNewMessage
				+ ", super=" + super.toString() + "]";
	}
	
}
