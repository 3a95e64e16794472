/*
 * Holds one chat in which a user applies to join a group. It keeps the application status, whether
 * the logged-in user owns the group, the applicant or converser, and the group's id, name and
 * validation question. The id goes to MobileChat, and each field except isGroupOwner has a setter.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileGroupApplicationChat extends MobileChat {

	/**
	 * Can be null when the object was built with the public no-arg constructor.
	 */
	private MobileGroupChatApplicationStatus applicationStatus;
	
	/**
	 * No setter exists, so only the full constructor can make this true.
	 */
	private boolean isGroupOwner;
	
	private MobileScopedUser converser;
	
	private String groupChatId;

	private String groupName;
	
	private String groupValidationQuestion;
	
	/**
	 * Public empty constructor that leaves every field null or false.
	 */
	public MobileGroupApplicationChat() {
	}

	public MobileGroupApplicationChat(String id,
			MobileGroupChatApplicationStatus applicationStatus,
			boolean isGroupOwner, MobileScopedUser converser,
			String groupChatId, String groupName, String groupValidationQuestion) {
		// Passes only the chat id to MobileChat. The remaining arguments are stored as given, with
		// no null checks.
		super(id);
		this.applicationStatus = applicationStatus;
		this.isGroupOwner = isGroupOwner;
		this.converser = converser;
		this.groupChatId = groupChatId;
		this.groupName = groupName;
		this.groupValidationQuestion = groupValidationQuestion;
	}

	public MobileGroupChatApplicationStatus getApplicationStatus() {
		return this.applicationStatus;
	}
	
	public boolean isGroupOwner() {
		return this.isGroupOwner;
	}
	
	public MobileScopedUser getConverser() {
		return this.converser;
	}

	public String getGroupChatId() {
		return this.groupChatId;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setConverser(MobileScopedUser converser) {
		this.converser = converser;
	}

	public void setGroupChatId(String groupChatId) {
		this.groupChatId = groupChatId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupValidationQuestion() {
		return groupValidationQuestion;
	}

	public void setGroupValidationQuestion(String groupValidationQuestion) {
		this.groupValidationQuestion = groupValidationQuestion;
	}

	public void setApplicationStatus(
			MobileGroupChatApplicationStatus applicationStatus) {
		this.applicationStatus = applicationStatus;
	}

	/**
	 * Reads converser.getId() when converser is set, and prints null otherwise.
	 */
	@Override
	public String toString() {
		return "MobileGroupApplicationChat [applicationStatus="
				+ applicationStatus + ", isGroupOwner=" + isGroupOwner
				+ ", converser=" + (converser == null ? null : converser.getId()) + ", groupChatId=" + groupChatId
				+ ", groupName=" + groupName + ", groupValidationQuestion="
				+ groupValidationQuestion + ", super=" + super.toString()
				+ "]";
	}
	
}
