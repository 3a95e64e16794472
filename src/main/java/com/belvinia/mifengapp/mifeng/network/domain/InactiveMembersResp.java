/*
 * Wraps the list of inactive members, exposed through one getter with no setter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileInactiveMember;

import java.util.List;

public class InactiveMembersResp {
	private List<MobileInactiveMember> members;

	public List<MobileInactiveMember> getMembers() {
		return members;
	}
}
