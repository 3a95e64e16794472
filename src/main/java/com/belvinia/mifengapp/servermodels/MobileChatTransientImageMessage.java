/*
 * Represents a user image message with a thumbnail and a full image. It also has a read flag that,
 * unlike the images, can change after construction through setRead. It adds nothing to equals or
 * hashCode, so those come from MobileChatUserMessage and ignore the images and the read flag.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatTransientImageMessage extends MobileChatUserMessage{

	private MobileImage thumbnail;

	private MobileImage image;

	private boolean read;
	
	MobileChatTransientImageMessage() {
	}
	
	public MobileChatTransientImageMessage(String id, MobileImage thumbnail, MobileImage image, boolean read, MobileScopedUser user,
			 Date date, boolean fromLoginUser, String localId, boolean vip) {
		super(id, user, date, fromLoginUser, localId,vip);
		this.thumbnail = thumbnail;
		this.image = image;
		this.read=read;
	}

	public MobileImage getImage() {
		return image;
	}

	public MobileImage getThumbnail() {
		return thumbnail;
	}
	
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public String toString() {
		return "MobileChatTransientImageMessage [image=" + image + ", thumbnail=" + thumbnail + ", read=" + read + ","
				+ super.toString() + "]";
	}

}
