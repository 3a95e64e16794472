package com.belvinia.mifengapp.servermodels.status;

/**
 * Why a group chat's input is closed: the login user is banned, or the whole group chat is.
 */
public enum GroupChatBanType {
    CHAT_MEMBER_BAN,
    GROUP_CHAT_BAN
}
