package com.belvinia.mifengapp.servermodels.status;

/**
 * Who banned or unbanned a group chat member.
 */
public enum MobileGroupMemberBanStatus {
    BANED_BY_REPORTS,
    UNBANED_BY_OWNER,
    UNBANED_BY_SYSTEM,
    UNBANED_BY_VIP,
    BANED_BY_OWNER,
    BANED_BY_ADMIN,
    UNBANED_BY_ADMIN
}
