/*
 * Maps a member status onto the client enum by constant name, from either the server model or a
 * stored name string, so both sources yield the same constant.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileGroupMemberStatus;

/**
 * Client side of MobileGroupMemberStatus; the constants match it name for name.
 */
public enum GroupMemberStatus {
    FORCE_JOINED, JOINED,
    NOTJOINED,
    QUITED,
    AUTO_QUITED,
    KICKED,
    DISMISSED,
    REMOVED;

    public static GroupMemberStatus parseGroupMemberStatus(MobileGroupMemberStatus status) {
        if (status == null) {
            return null;
        }
        return valueOf(status.name());
    }

    public static GroupMemberStatus parseGroupMemberStatus(String status) {
        if (status == null) {
            return null;
        }
        // valueOf throws IllegalArgumentException for any name outside the eight constants, such
        // as "joined" in lower case; only null comes back as null.
        return valueOf(status);
    }
}
