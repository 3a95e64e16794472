/*
 * Serializable chat record that adds a chat id, a max-as-read id, and the logged-in user's id and
 * avatar to ChatItemBase. It takes its JSON serialize and deserialize from ChatItemBase.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import java.io.Serializable;

public class ChatBase extends ChatItemBase implements Serializable {
    /**
     * A fixed serialVersionUID lets Java-serialized instances be read back as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 8564509573545941154L;
    private String chatId;
    private String maxAsReadId;
    private String loginUserId;
    private String loginUserAvatar;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMaxAsReadId() {
        return maxAsReadId;
    }

    public void setMaxAsReadId(String maxAsReadId) {
        this.maxAsReadId = maxAsReadId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserAvatar() {
        return loginUserAvatar;
    }

    public void setLoginUserAvatar(String loginUserAvatar) {
        this.loginUserAvatar = loginUserAvatar;
    }

}
