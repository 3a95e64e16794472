/*
 * Carries one system notification, including its read state. equals and hashCode compare only
 * title, content, read flag and creation time, so id and url play no part in equality. read and
 * url are the only fields that can change after construction.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileSysNotification {

	/**
	 * The url is not set by the constructor and is left out of equals, hashCode and toString.
	 */
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result
				+ ((creationTime == null) ? 0 : creationTime.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (read ? 1231 : 1237);
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	/**
	 * Two notifications with different ids compare equal if the four compared fields match.
	 * Because the check uses instanceof, a subclass instance can also compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MobileSysNotification))
			return false;
		MobileSysNotification other = (MobileSysNotification) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (creationTime == null) {
			if (other.creationTime != null)
				return false;
		} else if (!creationTime.equals(other.creationTime))
			return false;
		if (read != other.read)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}
	/**
	 * Package-private, so only code in this package can create an instance with every field left
	 * empty.
	 */
	MobileSysNotification() {
	}
	public MobileSysNotification(String id, String title, String content,
			boolean read, Date creationTime) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.read = read;
		this.creationTime = creationTime;
	}
	private String id;
	public String getId() {
		return id;
	}
	private String title;
	private String content;
	private boolean read;
	private Date creationTime;
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public boolean isRead() {
		return read;
	}
	/**
	 * read is part of hashCode, so flipping it on an instance stored in a HashSet or used as a
	 * HashMap key makes later lookups miss it.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}
	public Date getCreationTime() {
		return creationTime;
	}
	@Override
	public String toString() {
		return "MobileSysNotification [title=" + title + ", content=" + content
				+ ", read=" + read + ", creationTime=" + creationTime + "]";
	}
	
}
