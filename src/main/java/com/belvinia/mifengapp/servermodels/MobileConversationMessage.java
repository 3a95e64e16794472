/*
 * Holds one message in a conversation, made of its text and a flag saying whether the logged-in
 * user sent it.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileConversationMessage {

	private boolean fromLoginUser;

	private String content;

	/**
	 * Protected, so only this package and subclasses can create an empty message. Its flag is
	 * false and its content is null.
	 */
	protected MobileConversationMessage() {

	}

	public MobileConversationMessage(boolean fromLoginUser, String content) {

		this.fromLoginUser = fromLoginUser;
		this.content = content;
	}

	public boolean isFromLoginUser() {

		return fromLoginUser;
	}

	public void setFromLoginUser(boolean fromLoginUser) {

		this.fromLoginUser = fromLoginUser;
	}

	public String getContent() {

		return content;
	}

	public void setContent(String content) {

		this.content = content;
	}

	@Override
	public String toString() {
		return "MobileConversationMessage [fromLoginUser=" + fromLoginUser
				+ ", content=" + content + "]";
	}

}
