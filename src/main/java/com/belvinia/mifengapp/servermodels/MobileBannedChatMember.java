/*
 * Record of one ban in a chat: its id and time, the banned user, the last reported message and an
 * isNew flag. There are no setters, so values come only from the full constructor. The
 * package-private no-argument constructor leaves the fields null or false.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileBannedChatMember {
	
	MobileBannedChatMember(){}

	public MobileBannedChatMember(String banId, Date banTime,
			MobileScopedUser bannedUser, MobileChatMessage lastReportMessage, boolean isNew) {
		super();
		this.banId = banId;
		this.banTime = banTime;
		this.bannedUser = bannedUser;
		this.lastReportMessage = lastReportMessage;
		this.isNew = isNew;
	}
	
	private String banId;
	private Date banTime;
	private MobileScopedUser bannedUser;
	private MobileChatMessage lastReportMessage;
	private boolean isNew;

	public String getBanId() {
		return banId;
	}
	
	public Date getBanTime() {
		return banTime;
	}
	
	public MobileScopedUser getBannedUser() {
		return bannedUser;
	}

	public MobileChatMessage getLastReportMessage() {
		return lastReportMessage;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Nested objects print through their own toString, so a null user or message appears as
	 * "null".
	 */
	@Override
	public String toString() {
		return "MobileBannedChatMember [banId=" + banId + ", banTime="
				+ banTime + ", bannedUser=" + bannedUser
				+ ", lastReportMessage=" + lastReportMessage + ", isNew="
				+ isNew + "]";
	}	
	
}
