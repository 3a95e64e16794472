/*
 * Returns the created group chats together with a nullable Long named tm, both exposed read-only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGroupChat;

import java.util.List;

public class FriendGroupChatListResp {
	private List<MobileGroupChat> created;
	private Long tm;
	
	public List<MobileGroupChat> getCreated() {
		return created;
	}
	public Long getTm() {
		return tm;
	}
}
