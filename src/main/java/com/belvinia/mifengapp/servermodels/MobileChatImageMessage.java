/*
 * User message that carries a thumbnail and a full-size image.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatImageMessage extends MobileChatUserMessage {

	MobileChatImageMessage(){}
	
	/**
	 * The parameter order differs from the superclass: both images come right after the id, and
	 * the remaining arguments are passed on to MobileChatUserMessage.
	 */
	public MobileChatImageMessage(String id, MobileImage thumbnail,
			MobileImage image, MobileScopedUser sender,
			Date time, boolean senderIsLoginUser, String info, boolean messageRead) {
		super(id, sender, time, senderIsLoginUser, info, messageRead);
		this.thumbnail = thumbnail;
		this.image = image;
	}
	
	private MobileImage thumbnail;
	private MobileImage image;

	public MobileImage getThumbnail() {
		return thumbnail;
	}

	public MobileImage getImage() {
		return image;
	}

	@Override
	public String toString() {
		return "MobileChatImageMessage [thumbnail=" + thumbnail
				+ ", image=" + image + ", super=" + super.toString()
				+ "]";
	}
}
