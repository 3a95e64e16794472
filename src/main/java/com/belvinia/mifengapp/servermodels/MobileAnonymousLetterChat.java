/*
 * Single chat for an anonymous letter, with a flag that says whether the logged-in user started
 * it.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileAnonymousLetterChat extends MobileSingleChat {
	
	private static final long serialVersionUID = -7085543446520839551L;

	/**
	 * The no-argument constructor leaves the id to the superclass default and the flag false.
	 */
	MobileAnonymousLetterChat(){}

	public MobileAnonymousLetterChat(String id, boolean startedByLoginUser) {
		super(id);
		this.startedByLoginUser = startedByLoginUser;
	}
	
	/**
	 * The field is package-private, so code in the same package can set it directly. Otherwise it
	 * is set only by the public constructor.
	 */
	boolean startedByLoginUser;

	public boolean isStartedByLoginUser() {
		return startedByLoginUser;
	}

	@Override
	public String toString() {
		return "MobileAnonymousLetterChat [startedByLoginUser="
				+ startedByLoginUser + ", super=" + super.toString() + "]";
	}
}
