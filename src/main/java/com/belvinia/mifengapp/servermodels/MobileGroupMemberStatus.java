package com.belvinia.mifengapp.servermodels;

/**
 * Stored per group chat in MobileGroupChat.status. That field is null on chats built with the
 * id-only constructor.
 */
public enum MobileGroupMemberStatus {
    FORCE_JOINED, JOINED,
    NOTJOINED,
    QUITED,
    AUTO_QUITED,
    KICKED,
    DISMISSED, //group doesn't exist
    REMOVED //group member blocked
}
