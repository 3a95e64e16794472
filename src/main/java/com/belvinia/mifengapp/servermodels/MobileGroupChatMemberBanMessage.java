/*
 * Chat message announcing a ban status for one group member. The id and time go to the parent
 * message. This class adds the member, the ban status, a ban id and two display flags, and none of
 * these change after construction.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.servermodels.status.MobileGroupMemberBanStatus;

import java.util.Date;

public class MobileGroupChatMemberBanMessage extends MobileChatMessage {

    private MobileScopedUser member;

    private MobileGroupMemberBanStatus status;

    /*
     * unique id of this ban of a user
     */
    private String banId;


    /*
     * the banned member is the login user
     */
    private boolean memberIsLoginUser;

    /*
     * whether the ban detail can be shown
     */
    private boolean canShowBanDetail;
   
    /**
     * Package-private no-arg constructor; every field of this class stays null or false.
     */
    MobileGroupChatMemberBanMessage() {
    }

    /**
     * The argument order differs from the field order: time comes fourth and is passed with id to
     * the parent, and the rest are stored directly.
     */
    public MobileGroupChatMemberBanMessage(String id,MobileScopedUser member, MobileGroupMemberBanStatus status,Date time, String banId, boolean memberIsLoginUser, boolean canShowBanDetail) {
        super(id, time);
        this.banId = banId;
        this.status = status;
        this.member = member;
        this.memberIsLoginUser = memberIsLoginUser;
        this.canShowBanDetail = canShowBanDetail;
    }

    public MobileScopedUser getMember() {
        return member;
    }

    public MobileGroupMemberBanStatus getStatus() {
        return status;
    }
    
    public String getBanId() {
		return banId;
	}

	public boolean isMemberIsLoginUser() {
		return memberIsLoginUser;
	}

	public boolean isCanShowBanDetail() {
		return canShowBanDetail;
	}

	/**
	 * Appends the parent message's text after this class's own fields.
	 */
	@Override
	public String toString() {
		return "MobileGroupChatMemberBanMessage [member=" + member + ", status="
				+ status + ", banId=" + banId + ", memberIsLoginUser="
				+ memberIsLoginUser + ", canShowBanDetail=" + canShowBanDetail
				+ ",super="+super.toString() +"]";
	}

}
