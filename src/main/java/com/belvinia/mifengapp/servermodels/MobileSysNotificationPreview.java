/*
 * Pairs the most recent system notification with an unread count and passes both that count and
 * the notification's creation time to MobilePreview.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileSysNotificationPreview extends MobilePreview {
	
	private static final long serialVersionUID = -9179631748155388213L;
	private MobileSysNotification lastSysNotification;

	/**
	 * Package-private; lastSysNotification stays null.
	 */
	MobileSysNotificationPreview() {
	}

	public MobileSysNotificationPreview(
			MobileSysNotification lastSysNotification,
			long unreadMessageCount) {
		// lastSysNotification is dereferenced before it is assigned, so passing null throws
		// NullPointerException.
		super(unreadMessageCount, lastSysNotification.getCreationTime());
		this.lastSysNotification = lastSysNotification;
	}

	public MobileSysNotification getLastSysNotification() {
		return lastSysNotification;
	}
	
	public void setLastSysNotification(MobileSysNotification lastSysNotification) {
		this.lastSysNotification = lastSysNotification;
	}

	@Override
	public String toString() {
		return "MobileSysNotificationPreview [lastSysNotification="
				+ lastSysNotification + "]";
	}

}
