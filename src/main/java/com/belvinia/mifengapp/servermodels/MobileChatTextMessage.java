/*
 * Represents a plain text message from a user, adding one content string to the sender data of
 * MobileChatUserMessage. Two text messages are equal only when the inherited fields match, both
 * are this exact class, and their content strings are equal or both null. hashCode folds the
 * content into the superclass hash to stay consistent with that.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 用户文本消息
 *
 */
public class MobileChatTextMessage extends MobileChatUserMessage {

	private String content;

	MobileChatTextMessage() {
	}

	public MobileChatTextMessage(String id, String content, MobileScopedUser user, Date date, boolean fromLoginUser, String localId, boolean vip) {
		super(id, user, date, fromLoginUser, localId,vip);
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null content adds 0, giving exactly 31 * super.hashCode().
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileChatTextMessage other = (MobileChatTextMessage) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MobileChatTextMessage [content=" + content + ", super=" + super.toString() + "]";
	}

}
