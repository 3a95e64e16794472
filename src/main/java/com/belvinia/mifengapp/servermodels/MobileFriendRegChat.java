/*
 * Holds a friend-registration single chat with a flag saying whether the logged-in user started
 * it. The id is passed to MobileSingleChat.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileFriendRegChat extends MobileSingleChat {

	private boolean startByLoginUser;
	
	/**
	 * Package-private, and leaves startByLoginUser false.
	 */
	MobileFriendRegChat() {
		
	}
	
	public MobileFriendRegChat(String id, boolean startByLoginUser) {
		super(id);
		this.startByLoginUser = startByLoginUser;
	}

	public boolean isStartByLoginUser() {
		return startByLoginUser;
	}

	@Override
	public String toString() {
		return "MobileFriendRegChat [startByLoginUser=" + startByLoginUser
				+ "," + super.toString()+"]";
	}
	
}
