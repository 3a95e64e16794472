/*
 * Holds the state of one chat page: the chat, its messages, a pullMark string, a suggested refresh
 * interval, the login and anonymous identities, an avatar ID, a system alert, a knock notice and a
 * supportChat flag. Every field has a getter and setter, so the object can be built or patched one
 * field at a time. Unset objects stay null, refreshInteval stays 0 and supportChat stays false.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;

import java.util.List;

public class SingleChatMsgResp {

    private MobileChat chat;
    private List<MobileChatMessage> messages;
    /**
     * Opaque string kept as is; this class neither parses nor validates it.
     */
    private String pullMark;
    /**
     * Plain int with no unit attached in this class; 0 is both the default and a possible real
     * value.
     */
    private int refreshInteval;// 推荐的拉取消息间隔时间
    private MobileScopedUser loginUser;// 以该用户身份显示
    private MobileScopedUser anonymousUser;// 以该用户身份显示匿名信息
    private String avatarId;

    private String systemAlert;

    private String knockNotice;
    /**
     * Defaults to false, so a response without it reads as chat not supported.
     */
    private boolean supportChat;


    public boolean isSupportChat() {
        return supportChat;
    }

    public void setSupportChat(boolean supportChat) {
        this.supportChat = supportChat;
    }

    public String getKnockNotice() {
        return knockNotice;
    }

    public void setKnockNotice(String knockNotice) {
        this.knockNotice = knockNotice;
    }

    public String getSystemAlert() {
        return systemAlert;
    }

    public void setSystemAlert(String systemAlert) {
        this.systemAlert = systemAlert;
    }

    public MobileChat getChat() {
        return chat;
    }

    public void setChat(MobileChat chat) {
        this.chat = chat;
    }

    public List<MobileChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatMessage> messages) {
        this.messages = messages;
    }

    public String getPullMark() {
        return pullMark;
    }

    public void setPullMark(String pullMark) {
        this.pullMark = pullMark;
    }

    public int getRefreshInteval() {
        return refreshInteval;
    }

    public void setRefreshInteval(int refreshInteval) {
        this.refreshInteval = refreshInteval;
    }

    public MobileScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(MobileScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public MobileScopedUser getAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(MobileScopedUser anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
}
