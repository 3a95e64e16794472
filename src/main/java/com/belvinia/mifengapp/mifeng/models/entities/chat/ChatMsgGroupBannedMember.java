/*
 * Payload for a group notice that a member was banned or unbanned. It carries the member id and
 * avatar, the ban id, an int status and two display flags, and ChatMessage maps this class to
 * GROUP_BANNED_MEMBER.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgGroupBannedMember extends ChatMsgItemBase {

	/**
	 * Codes for status. The field defaults to 0, which matches none of them, until setStatus runs.
	 * Codes 1, 5 and 6 are the BANED_ values, and 2, 3, 4 and 7 are the UNBANED_ values.
	 */
	public static class Status {
		public static final int BANED_BY_REPORTS = 1;

		public static final int UNBANED_BY_SYSTEM = 2;

		public static final int UNBANED_BY_OWNER = 3;

		public static final int UNBANED_BY_VIP = 4;

		public static final int BANED_BY_OWNER = 5;

		public static final int BANED_BY_ADMIN = 6;

		public static final int UNBANED_BY_ADMIN = 7;

	}

	private String	memberId;

	private String	banId;

	private String	memberAvatar;

	private int		status;
	
	private boolean canShowBanDetail;

	private boolean memberIsLoginUser;
	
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBanId() {
		return banId;
	}

	public void setBanId(String banId) {
		this.banId = banId;
	}

    public boolean isMemberIsLoginUser() {
        return memberIsLoginUser;
    }

    public void setMemberIsLoginUser(boolean memberIsLoginUser) {
        this.memberIsLoginUser = memberIsLoginUser;
    }

    public boolean isCanShowBanDetail() {
        return canShowBanDetail;
    }

    public void setCanShowBanDetail(boolean canShowBanDetail) {
        this.canShowBanDetail = canShowBanDetail;
    }
}
