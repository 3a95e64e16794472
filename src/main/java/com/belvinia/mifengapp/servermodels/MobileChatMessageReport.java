/*
 * Holds one report filed against a chat user message: its id, when and by which scoped user it was
 * filed, the stated reason, a deleted flag and the reported message itself. All state is set
 * through the six-argument constructor and only read back through getters, because the class has
 * no setters.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 聊天消息的举报记录对象
 *
 */
public class MobileChatMessageReport {
	private String id;
	private Date reportTime;
	private MobileScopedUser reportUser;
	private boolean deleted;
	private String reason;
	private MobileChatUserMessage message;

	/**
	 * Package-private no-argument constructor that leaves every reference null and the deleted
	 * flag false.
	 */
	MobileChatMessageReport() {
	}

	public MobileChatMessageReport(String id, Date reportTime, MobileScopedUser reportUser, boolean deleted, String reason,
			MobileChatUserMessage message) {
		super();
		this.id = id;
		this.reportTime = reportTime;
		this.reportUser = reportUser;
		this.deleted = deleted;
		this.reason = reason;
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public MobileScopedUser getReportUser() {
		return reportUser;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getReason() {
		return reason;
	}

	public MobileChatUserMessage getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "MobileChatMessageReport [id=" + id + ", reportTime=" + reportTime + ", reportUser=" + reportUser + ", deleted=" + deleted
				+ ", reason=" + reason + ", message=" + message + "]";
	}

}
