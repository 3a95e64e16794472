/*
 * Carries one loaded single-chat detail result: the chat as its ChatBase type, the login user, the
 * count of new messages, and an anonymous user with its avatar id. Fields are set and read through
 * plain accessors.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

public class SingleChatDetailData {
    /**
     * A boxed Boolean, so isAllData returns null when it was never set, and unboxing that into a
     * boolean throws.
     */
    private Boolean allData;// 是否为全部数据
    private ChatBase chat; // 会话基本信息
    private ScopedUser loginUser; // 登录用户
    private int newMsgCount; // 新消息数量
    private ScopedUser anonymousUser;// 假用户
	private String avatarId;//假用户头像ＩＤ

    public Boolean isAllData() {
        return allData;
    }

    public void setAllData(Boolean allData) {
        this.allData = allData;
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

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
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
