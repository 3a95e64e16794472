package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileBannedChatMember;

import java.util.List;

/**
 * The banned members of a group chat.
 */
public class BannedMembersResp {

    private List<MobileBannedChatMember> bannedMembers;

    public List<MobileBannedChatMember> getBannedMembers() {
        return bannedMembers;
    }
}
