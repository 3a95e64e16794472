/*
 * Abstract base for chat messages sent by a user, adding to MobileChatMessage the sender, whether
 * the logged-in user sent it, a local id, like data and a vip flag. The constructor sets the
 * sender, origin, local id and vip. The like count and liked-by-current-user values are set only
 * through setters and stay null until then. equals and hashCode cover every field declared here
 * after delegating to the superclass, and subclasses build their own checks on top of these.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 用户消息.
 *
 * 用户消息表示一回或者多回用户交谈内容. 用户消息包括: 文本; 语音; 图片等
 */
public abstract class MobileChatUserMessage extends MobileChatMessage {

	private MobileScopedUser user;

	private boolean fromLoginUser;

	private String localId;

	// 点赞数
	private Long likedCount;

	// 是否自己点过赞
	private Boolean likedByCurUser;
	
	/**
	 * Unlike the like fields, vip is a primitive that is fixed by the constructor and has no
	 * setter.
	 */
	private boolean vip;

	MobileChatUserMessage() {
	}

	public MobileChatUserMessage(String id, MobileScopedUser user, Date date, boolean fromLoginUser, String localId, boolean vip) {
		super(id, date);
		this.user = user;
		this.fromLoginUser = fromLoginUser;
		this.localId = localId;
		this.vip = vip;
	}

	public MobileScopedUser getUser() {
		return user;
	}

	public boolean isFromLoginUser() {
		return fromLoginUser;
	}

	public String getLocalId() {
		return localId;
	}

	public Long getLikedCount() {
		return likedCount;
	}

	public Boolean getLikedByCurUser() {
		return likedByCurUser;
	}

	public void setUser(MobileScopedUser user) {
		this.user = user;
	}

	public void setFromLoginUser(boolean fromLoginUser) {
		this.fromLoginUser = fromLoginUser;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setLikedCount(Long likedCount) {
		this.likedCount = likedCount;
	}

	public void setLikedByCurUser(Boolean likedByCurUser) {
		this.likedByCurUser = likedByCurUser;
	}

	public boolean isVip() {
		return vip;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Booleans hash to 1231 for true and 1237 for false, the same values Boolean.hashCode
		// uses, and null wrappers add 0.
		result = prime * result + (fromLoginUser ? 1231 : 1237);
		result = prime * result + ((likedByCurUser == null) ? 0 : likedByCurUser.hashCode());
		result = prime * result + ((likedCount == null) ? 0 : likedCount.hashCode());
		result = prime * result + ((localId == null) ? 0 : localId.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		result = prime * result + (vip ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Uses instanceof rather than getClass, so this level accepts any subclass. The text and
		// summons messages add their own getClass check after calling this method.
		if (!(obj instanceof MobileChatUserMessage))
			return false;
		MobileChatUserMessage other = (MobileChatUserMessage) obj;
		if (fromLoginUser != other.fromLoginUser)
			return false;
		if (likedByCurUser == null) {
			if (other.likedByCurUser != null)
				return false;
		} else if (!likedByCurUser.equals(other.likedByCurUser))
			return false;
		if (likedCount == null) {
			if (other.likedCount != null)
				return false;
		} else if (!likedCount.equals(other.likedCount))
			return false;
		if (localId == null) {
			if (other.localId != null)
				return false;
		} else if (!localId.equals(other.localId))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		if (vip != other.vip)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MobileChatUserMessage [user=" + user + ", fromLoginUser=" + fromLoginUser + ", localId=" + localId + ", likedCount="
				+ likedCount + ", likedByCurUser=" + likedByCurUser + ", vip=" + vip + "]";
	}
	
	
}
