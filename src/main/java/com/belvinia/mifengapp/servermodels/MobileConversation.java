/*
 * Holds one conversation about a secret for the mobile client: the secret's content and image, a
 * countdown in milliseconds, an unread count, both sides' avatars and block flags. A five-argument
 * constructor sets only the identity and content, and the long constructor adds the remaining
 * state. Every field apart from id has a setter.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileConversation {

	private String id;

	private String secretId;

	private String content;

	private String imageUrl;

	private String source;

	/**
	 * Null when the object was built with the five-argument constructor.
	 */
	private Long remainTimeInMs;

	/**
	 * Defaults to 60 * 1000 * 5 = 300000 ms, which is five minutes. Only the no-arg and
	 * five-argument constructors keep this default.
	 */
	private long totalTimeInMs = 60L * 1000 * 5;

	private Long unreadMsgCount;

	private String loginUserAvatar;

	private String converserAvatar;

	private boolean blockedByConverser;

	private boolean blockedByLoginUser;

	/**
	 * Three states. Any non-null value makes isAuthor() return true, whether that value is true or
	 * false.
	 */
	private Boolean secretBlockedByLoginUser;

	/**
	 * Package-private, so only code in this package can create an empty instance.
	 */
	MobileConversation() {
	}

	public MobileConversation(String id, String secretId, String content,
			String imageUrl, String source) {

		this.id = id;
		this.secretId = secretId;
		this.content = content;
		this.imageUrl = imageUrl;
		this.source = source;
	}

	public MobileConversation(String id, String secretId, String content,
			String imageUrl, String source, Long remainTimeInMs,
			Long totalTimeInMs, Long unreadMsgCount, String loginUserAvatar,
			String converserAvatar, boolean blockedByConverser,
			boolean blockedByLoginUser, Boolean secretBlockedByLoginUser) {

		this(id, secretId, content, imageUrl, source);
		this.remainTimeInMs = remainTimeInMs;
		// The Long argument is unboxed into a primitive long, so passing null throws a
		// NullPointerException.
		this.totalTimeInMs = totalTimeInMs;
		this.unreadMsgCount = unreadMsgCount;
		this.loginUserAvatar = loginUserAvatar;
		this.converserAvatar = converserAvatar;
		this.blockedByConverser = blockedByConverser;
		this.blockedByLoginUser = blockedByLoginUser;
		this.secretBlockedByLoginUser = secretBlockedByLoginUser;
	}

	public String getId() {

		return id;
	}

	public String getSecretId() {

		return secretId;
	}

	public void setSecretId(String secretId) {

		this.secretId = secretId;
	}

	public String getContent() {

		return content;
	}

	public void setContent(String content) {

		this.content = content;
	}

	public String getImageUrl() {

		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {

		this.imageUrl = imageUrl;
	}

	public String getSource() {

		return source;
	}

	public void setSource(String source) {

		this.source = source;
	}

	public Long getRemainTimeInMs() {

		return remainTimeInMs;
	}

	public void setRemainTimeInMs(Long remainTimeInMs) {

		this.remainTimeInMs = remainTimeInMs;
	}

	public Long getUnreadMsgCount() {

		return unreadMsgCount;
	}

	public void setUnreadMsgCount(Long unreadMsgCount) {

		this.unreadMsgCount = unreadMsgCount;
	}

	public String getLoginUserAvatar() {

		return loginUserAvatar;
	}

	public void setLoginUserAvatar(String loginUserAvatar) {

		this.loginUserAvatar = loginUserAvatar;
	}

	public String getConverserAvatar() {

		return converserAvatar;
	}

	public void setConverserAvatar(String converserAvatar) {

		this.converserAvatar = converserAvatar;
	}

	public boolean isBlockedByConverser() {

		return blockedByConverser;
	}

	public void setBlockedByConverser(boolean blockedByConverser) {

		this.blockedByConverser = blockedByConverser;
	}

	public boolean isBlockedByLoginUser() {

		return blockedByLoginUser;
	}

	public void setBlockedByLoginUser(boolean blockedByLoginUser) {

		this.blockedByLoginUser = blockedByLoginUser;
	}

	public Boolean getSecretBlockedByLoginUser() {

		return this.secretBlockedByLoginUser;
	}

	/**
	 * Takes a primitive, so once this setter is called the field can never go back to null, and
	 * isAuthor() returns true from then on.
	 */
	public void setSecretBlockedByLoginUser(boolean secretBlockedByLoginUser) {

		this.secretBlockedByLoginUser = secretBlockedByLoginUser;
	}

	/**
	 * Derived only from whether secretBlockedByLoginUser was supplied, not from any id comparison.
	 */
	public boolean isAuthor() {

		return this.secretBlockedByLoginUser != null;
	}

	/**
	 * Autoboxes the primitive field, so it never returns null.
	 */
	public Long getTotalTimeInMs() {
		return totalTimeInMs;
	}

	/**
	 * Unboxing a null argument here throws a NullPointerException.
	 */
	public void setTotalTimeInMs(Long totalTimeInMs) {
		this.totalTimeInMs = totalTimeInMs;
	}

	@Override
	public String toString() {

		return "MobileConversation [id=" + id + ", secretId=" + secretId
				+ ", content=" + content + ", imageUrl=" + imageUrl
				+ ", source=" + source + ", remainTimeInMs=" + remainTimeInMs
				+ ", totalTimeInMs=" + totalTimeInMs + ", unreadMsgCount="
				+ unreadMsgCount + ", loginUserAvatar=" + loginUserAvatar
				+ ", converserAvatar=" + converserAvatar
				+ ", blockedByConverser=" + blockedByConverser
				+ ", blockedByLoginUser=" + blockedByLoginUser
				+ ", secretBlockedByLoginUser=" + secretBlockedByLoginUser
				+ "]";
	}
}
