/*
 * Holds one report filed against a chat message: the reporter's id and avatar, the report time,
 * the reason, a deleted flag and the reported message. parseChatMessageReports copies server
 * MobileChatMessageReport records into these objects under one shared ban id. It parses each
 * embedded message with a parser the factory picks for that message. displayTime is a
 * JSON-ignored, cached text form of reportTime.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserFactory;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileChatMessageReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageReport {
	private String	banId;

	private String	id;

	private Date	reportTime;

	private String	reportUserAvatar;

	private String	reportUserId;

	private boolean	deleted;

	private String	reason;

	private ChatMessage	message;
	
	@JsonIgnore
	private String displayTime;

	public String getBanId() {
		return banId;
	}

	public void setBanId(String banId) {
		this.banId = banId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	public String getReportUserAvatar() {
		return reportUserAvatar;
	}

	public void setReportUserAvatar(String reportUserAvatar) {
		this.reportUserAvatar = reportUserAvatar;
	}

	public String getReportUserId() {
		return reportUserId;
	}

	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public ChatMessage getMessage() {
		return message;
	}

	public void setMessage(ChatMessage message) {
		this.message = message;
	}
	
    public String getDisplayTime() {
        if (displayTime == null) {
            // Computed once from reportTime and cached, so a later setReportTime does not change
            // it. Month and day are not zero-padded, and HH is the 24-hour field.
            displayTime = AppUtils.formatDate("yyyy-M-d HH:mm", reportTime);
            
        }
        return displayTime;
    }

	/**
	 * Returns a new mutable list that stays empty when AppUtils.isNullOrEmpty reports no input.
	 * Otherwise it holds one report per input in input order, each tagged with the given banId.
	 */
	public static List<ChatMessageReport> parseChatMessageReports(String banId, List<MobileChatMessageReport> chatMessageReports) {
		List<ChatMessageReport> result = new ArrayList<ChatMessageReport>();
		if (!AppUtils.isNullOrEmpty(chatMessageReports)) {
			MobileChatMessageParserFactory factory = new MobileChatMessageParserFactory();
			for (MobileChatMessageReport mobileReport : chatMessageReports) {
				ChatMessageReport chatMessageReport = new ChatMessageReport();
				chatMessageReport.setBanId(banId);
				chatMessageReport.setDeleted(mobileReport.isDeleted());
				chatMessageReport.setReason(mobileReport.getReason());
				chatMessageReport.setReportTime(mobileReport.getReportTime());
				chatMessageReport.setId(mobileReport.getId());
				// getReportUser() is read twice. A report without a user throws
				// NullPointerException and aborts the whole list.
				chatMessageReport.setReportUserAvatar(mobileReport.getReportUser().getAvatar());
				chatMessageReport.setReportUserId(mobileReport.getReportUser().getId());
				// The report's own id is the parser's second argument here, the slot that
				// parseBannedChatMember fills with a chat id. The parsed message's chatId
				// therefore comes from this report id.
				ChatMessage message = factory.getParser(mobileReport.getMessage()).parse(mobileReport.getMessage(), mobileReport.getId());
				chatMessageReport.setMessage(message);
				result.add(chatMessageReport);
			}
		}
		return result;
	}
}
