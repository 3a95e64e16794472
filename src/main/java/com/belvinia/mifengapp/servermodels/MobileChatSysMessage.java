/*
 * Represents a system chat message with no sending user, extending MobileChatMessage directly with
 * a text content and a system message type string. Equality and hashing add only the content to
 * the superclass result. The type string is left out of both, as it is of toString.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 系统消息, 独立与用户消息, 不属于某个用户, 没有某个用户以它的发送者.
 */
public class MobileChatSysMessage extends MobileChatMessage {
    private String mobileSysChatMessageType;//系统消息类型

    public String getMobileSysChatMessageType() {
        return mobileSysChatMessageType;
    }

    public void setMobileSysChatMessageType(String mobileSysChatMessageType) {
        this.mobileSysChatMessageType = mobileSysChatMessageType;
    }

    private String content;

	MobileChatSysMessage() {
	}

	/**
	 * Only the content is set here; the type starts null and is filled through its setter.
	 */
	public MobileChatSysMessage(String id, String content, Date date) {
		super(id, date);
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
		MobileChatSysMessage other = (MobileChatSysMessage) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MobileChatSysMessage [content=" + content + ", super=" + super.toString() + "]";
	}

}
