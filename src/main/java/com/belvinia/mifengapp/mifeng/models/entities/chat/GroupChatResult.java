/*
 * Wraps a server response code, message and data payload with the chat id, an optional GroupChat
 * and an event that says whether the result is for joining, quitting, loading or pinning.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.network.BaseResponse;

public class GroupChatResult extends BaseResponse {

    private GroupChatEvent event;
    private String chatId;
    private GroupChat groupChat;

    /**
     * The three shorter constructors all delegate to the full one, filling any missing data or
     * groupChat with null, so getGroupChat can return null.
     */
    public GroupChatResult(int code, String message, String chatId, GroupChatEvent event) {
        this(code, message, null, chatId, null, event);
    }

    public GroupChatResult(int code, String message, Object data, String chatId, GroupChatEvent event) {
        this(code, message, data, chatId, null, event);
    }

    public GroupChatResult(int code, String message, String chatId, GroupChat groupChat, GroupChatEvent event) {
        this(code, message, null, chatId, groupChat, event);
    }

    /**
     * chatId and groupChat are set only here, since they have no setters, while event can be
     * replaced later through setEvent.
     */
    public GroupChatResult(int code, String message, Object data, String chatId, GroupChat groupChat, GroupChatEvent event) {
        super(code, message, data);
        this.event = event;
        this.chatId = chatId;
        this.groupChat = groupChat;
    }

    public GroupChatEvent getEvent() {
        return event;
    }

    public void setEvent(GroupChatEvent event) {
        this.event = event;
    }

    public String getChatId() {
        return chatId;
    }

    public GroupChat getGroupChat() {
        return groupChat;
    }

    /**
     * Tells a receiver which group chat action produced this result.
     */
    public enum GroupChatEvent {
        JOIN, QUIT, LOAD, TOP;
    }
}
