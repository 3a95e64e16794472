/*
 * Bundles what a single-chat message load returns: the chat, the login user, the message list,
 * system and knock notice texts, an anonymous user with its avatar id, and whether chatting is
 * allowed. Each field is held as given, with no checks or derived values.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

import java.util.List;

public class SingleChatMessageResult {
	private ChatBase chat; // 会话基本信息
	private ScopedUser loginUser; // 登录用户
	/**
	 * Kept as the caller's list reference, so the result shares it with whoever built it. It is
	 * null until set.
	 */
	private List<ChatMessage> messages; // 消息列表
    private String systemAlert;//系统提醒文字
	private String knockNotice;//敲门提醒文字
	private ScopedUser anonymousUser;//假用户
    private String avatarId;//假用户头像ID
    /**
     * Primitive, so it reads false until setSupportChat is called.
     */
    private boolean supportChat;//是否支持聊天

	public boolean isSupportChat() {
		return supportChat;
	}

	public void setSupportChat(boolean supportChat) {
		this.supportChat = supportChat;
	}

	public ChatBase getChat() {
		return chat;
	}

	public void setChat(ChatBase chat) {
		this.chat = chat;
	}

	public ScopedUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(ScopedUser loginUser) {
		this.loginUser = loginUser;
	}

	public List<ChatMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	public String getSystemAlert() {
		return systemAlert;
	}

	public void setSystemAlert(String systemAlert) {
		this.systemAlert = systemAlert;
	}

	public String getKnockNotice() {
		return knockNotice;
	}

	public void setKnockNotice(String knockNotice) {
		this.knockNotice = knockNotice;
	}

	public ScopedUser getAnonymousUser() {
		return anonymousUser;
	}

	public void setAnonymousUser(ScopedUser anonymousUser) {
		this.anonymousUser = anonymousUser;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}
}
