/*
 * Single chat variant that adds one flag recording whether the logged-in user started the
 * conversation.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class AnonymousLetterSingleChat extends SingleChatBase {

	private static final long	serialVersionUID	= 6775711436542460781L;
	private boolean		startedByLoginUser;

	/**
	 * The no-argument form leaves startedByLoginUser at false, so the flag must be set afterwards
	 * when the login user opened the chat.
	 */
	public AnonymousLetterSingleChat() {

	}

	public AnonymousLetterSingleChat(boolean startedByLoginUser) {
		this.startedByLoginUser = startedByLoginUser;
	}

	public boolean isStartedByLoginUser() {
		return startedByLoginUser;
	}

	public void setStartedByLoginUser(boolean startedByLoginUser) {
		this.startedByLoginUser = startedByLoginUser;
	}
}
