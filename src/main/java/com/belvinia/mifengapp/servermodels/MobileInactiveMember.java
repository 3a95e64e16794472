/*
 * Serializable record pairing a user with a count of inactive days. It also has a report count and
 * a new-member flag, which no constructor or setter writes, so they stay 0 and false unless code
 * in this package sets them. toString prints only the user and the inactive days.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * 不活跃成员资料
 */
public class MobileInactiveMember implements Serializable {

    private MobileScopedUser user;
    private long inactiveDays;
    
    private int reportCount;
    private boolean isNewMember; //false: old member    true: new member

    /**
     * Package-private; leaves user null and every number 0.
     */
    MobileInactiveMember() {
    }

    public MobileInactiveMember(MobileScopedUser user, long inactiveDays) {
        this.user = user;
        this.inactiveDays = inactiveDays;
    }

    public MobileScopedUser getUser() {
        return user;
    }

    public long getInactiveDays() {
        return inactiveDays;
    }

    
    public int getReportCount() {
		return reportCount;
	}

	public boolean isNewMember() {
		return isNewMember;
	}

	/**
	 * Leaves out reportCount and isNewMember.
	 */
	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MobileInactiveMember [");
        sb.append("user=").append(user);
        sb.append(", inactiveDays=").append(inactiveDays);
        sb.append(']');
        return sb.toString();
    }
}
