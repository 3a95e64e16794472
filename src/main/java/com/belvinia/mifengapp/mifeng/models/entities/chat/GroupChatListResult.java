/*
 * Wraps a server response code, message and data payload with the GroupChatType the list belongs
 * to, so a receiver can tell which list a result is for.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.network.BaseResponse;

public class GroupChatListResult extends BaseResponse {
    /**
     * Set through the constructor and changeable later; no code here checks it for null.
     */
    private GroupChatType type;

    public GroupChatListResult(int code, String message, Object data, GroupChatType type) {
        super(code, message, data);
        this.type = type;
    }

    public GroupChatType getType() {
        return type;
    }

    public void setType(GroupChatType type) {
        this.type = type;
    }
}
