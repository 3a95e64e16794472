/*
 * Holds four permission flags and a level description for one user. The flags are read through
 * methods named after the permission itself, such as canComment().
 */
package com.belvinia.mifengapp.servermodels;

public class MobileUserPrivilege {

	private boolean canCreateSecret;
	private boolean canComment;
	private boolean canCreateGroupChat;
	private boolean canSendChatMessage;

	private String levelDescription;

	/**
	 * Package-private; all flags stay false and the description null.
	 */
	MobileUserPrivilege() {
	}

	public MobileUserPrivilege(boolean canCreateSecret, boolean canComment,
			boolean canCreateGroupChat, boolean canSendChatMessage, String levelDescription) {
		super();
		this.canCreateSecret = canCreateSecret;
		this.canComment = canComment;
		this.canCreateGroupChat = canCreateGroupChat;
		this.canSendChatMessage = canSendChatMessage;
		this.levelDescription = levelDescription;
	}

	/**
	 * These readers lack a get or is prefix, so JavaBeans-style introspection does not see them as
	 * properties, while the matching setters do follow the convention.
	 */
	public boolean canCreateSecret() {
		return canCreateSecret;
	}

	public void setCanCreateSecret(boolean canCreateSecret) {
		this.canCreateSecret = canCreateSecret;
	}

	public boolean canComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public boolean canCreateGroupChat() {
		return canCreateGroupChat;
	}

	public void setCanCreateGroupChat(boolean canCreateGroupChat) {
		this.canCreateGroupChat = canCreateGroupChat;
	}

	public boolean canSendChatMessage() {
		return canSendChatMessage;
	}

	public void setCanSendChatMessage(boolean canSendChatMessage) {
		this.canSendChatMessage = canSendChatMessage;
	}

	/**
	 * Reads levelDescription; the getter and setter use different names for the same field.
	 */
	public String getDescription() {
		return levelDescription;
	}

	public void setLevelDescription(String levelDescription) {
		this.levelDescription = levelDescription;
	}

	@Override
	public String toString() {
		return "MobileUserPrivilege [canCreateSecret=" + canCreateSecret + ", canComment=" + canComment
				+ ", canCreateGroupChat=" + canCreateGroupChat + ", canSendChatMessage=" + canSendChatMessage
				+ ", levelDescription=" + levelDescription + "]";
	}

}
