/*
 * Carries a batch of group chat messages together with the chat, the logged-in user and the group
 * owner. It also holds the id bounds of the batch, a flag for whether everything has been loaded,
 * a minimum valid time and a transfiguration quota. Every field has a plain getter and setter, so
 * the object is fully mutable.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;

import java.util.Date;
import java.util.List;

/**
 * 群聊消息返回internal model封装
 */
public class GroupChatMsgResp{
    private MobileGroupChat chat;
    private MobileScopedUser loginUser;
    private List<MobileChatMessage> messages;
    /**
     * Kept as String, so the setters accept null or any text without validation.
     */
    private String minId;
    private String maxId;
    /**
     * Primitive, so false unless set.
     */
    private boolean allData;
    /**
     * Date is mutable and the setter stores the reference passed in. Later changes to that Date
     * object show through this field.
     */
    private Date minValidTime;
    /**
     * Defaults to 0, and the setter accepts any int, including negatives.
     */
    private int transfigurationQuota;//变身配额

    public MobileGroupChat getChat() {
        return chat;
    }

    public void setChat(MobileGroupChat chat) {
        this.chat = chat;
    }

    public MobileScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(MobileScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public List<MobileChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatMessage> messages) {
        this.messages = messages;
    }

    public String getMinId() {
        return minId;
    }

    public void setMinId(String minId) {
        this.minId = minId;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }

	public Date getMinValidTime() {
		return minValidTime;
	}

	public void setMinValidTime(Date minValidTime) {
		this.minValidTime = minValidTime;
	}

    public int getTransfigurationQuota() {
        return transfigurationQuota;
    }

    public void setTransfigurationQuota(int transfigurationQuota) {
        this.transfigurationQuota = transfigurationQuota;
    }

    public MobileScopedUser getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(MobileScopedUser groupOwner) {
        this.groupOwner = groupOwner;
    }

    /**
     * Declared after its accessors. Its position does not matter to Java.
     */
    private MobileScopedUser groupOwner;
}
