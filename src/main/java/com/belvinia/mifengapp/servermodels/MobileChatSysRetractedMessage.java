/*
 * Represents a system retraction message in a chat, recording a scoped sender and whether that
 * sender is the logged-in user. Both fields are set only by the constructor and have no setters.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 系统撤回消息
 *
 */
public class MobileChatSysRetractedMessage extends MobileChatMessage {

	private MobileScopedUser sender;
	private boolean senderIsLoginUser;

	MobileChatSysRetractedMessage() {
	}

	public MobileChatSysRetractedMessage(String id, MobileScopedUser sender, Date date, boolean senderIsLoginUser) {
		super(id, date);
		this.sender = sender;
		this.senderIsLoginUser = senderIsLoginUser;
	}

	public MobileScopedUser getSender() {
		return sender;
	}

	public boolean isSenderIsLoginUser() {
		return senderIsLoginUser;
	}

	@Override
	public String toString() {
		return "MobileSysRetractedChatMessage [sender=" + sender + ", senderIsLoginUser=" + senderIsLoginUser + ",super=" + super.toString()
				+ "]";
	}

}
