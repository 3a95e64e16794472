/*
 * Holds a friend-impression single chat and records whether the logged-in user started it. The id
 * goes to MobileSingleChat, and toString adds the parent's text.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileFriendImpressionChat extends MobileSingleChat {
	
	private static final long serialVersionUID = -4639908561022105019L;
	
	private boolean startedByLoginUser;
	
	/**
	 * Package-private empty constructor, which leaves startedByLoginUser false.
	 */
	MobileFriendImpressionChat () {}

	public MobileFriendImpressionChat(String id, boolean startedByLoginUser) {
		super(id);
		this.startedByLoginUser = startedByLoginUser;
	}
	
	public boolean isStartedByLoginUser() {
		return this.startedByLoginUser;
	}

	
	@Override
	public String toString() {
		return "MobileFriendImpressionChat [startedByLoginUser="
				+ startedByLoginUser + ", super=" + super.toString() + "]";
	}
}
