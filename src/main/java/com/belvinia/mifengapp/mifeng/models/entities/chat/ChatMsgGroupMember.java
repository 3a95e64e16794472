/*
 * Payload for a group membership notice with the member id and avatar, a kick reason, a
 * removed-member count and a GroupMemberStatus. ChatMessage maps this class to GROUP_MEMBER.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;

public class ChatMsgGroupMember extends ChatMsgItemBase {
	
	private String	memberId;
	
	private String	memberAvatar;
	
	private String kickedReason;
	
	/**
	 * Boxed Long, so it stays null when no count was set rather than reading as 0.
	 */
	private Long     removedMemberCount;
	
	private GroupMemberStatus status;
	
	//for history compatibility
	@Deprecated
	private String memberStatus;
	
	public String getMemberId() {
		return memberId;
	}
	
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public String getMemberAvatar() {
		return memberAvatar;
	}
	
	public void setMemberAvatar(String memberAvatar) {
		this.memberAvatar = memberAvatar;
	}
	
	public String getKickedReason() {
		return kickedReason;
	}
	
	public void setKickedReason(String kickedReason) {
		this.kickedReason = kickedReason;
	}
	
	public Long getRemovedMemberCount() {
		return removedMemberCount;
	}
	
	public void setRemovedMemberCount(Long removedMemberCount) {
		this.removedMemberCount = removedMemberCount;
	}
	
	/**
	 * Resolves lazily: a status already set wins, then the legacy memberStatus string is parsed,
	 * and otherwise FORCE_JOINED is used. The result is cached in status, so a later change to
	 * memberStatus has no effect.
	 */
	public GroupMemberStatus getStatus() {
		if(status == null) {
			if(memberStatus != null) {
				status = GroupMemberStatus.parseGroupMemberStatus(memberStatus);
			} else {
				//for history compatibility, 历史消息默认都为强制进群
				this.status = GroupMemberStatus.FORCE_JOINED;
			}
		}
		return status;
	}
	
	public void setStatus(GroupMemberStatus status) {
		this.status = status;
	}
	
}
