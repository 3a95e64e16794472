/*
 * Holds three counts for a circle's locked state: members, secrets and the minimum member count
 * needed to unlock. They are set by the constructor and exposed through getters. The fields
 * themselves are package-private and have no setters.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileCircleLockInfo {

	int memberCount;
	int secretCount;
	int minUnlockMemberCount;
	
	MobileCircleLockInfo(){};
	
	public MobileCircleLockInfo(int memberCount, int secretCount, int minUnlockMemberCount) {
		super();
		this.memberCount = memberCount;
		this.secretCount = secretCount;
		this.minUnlockMemberCount = minUnlockMemberCount;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public int getSecretCount() {
		return secretCount;
	}

	public int getMinUnlockMemberCount() {
		return minUnlockMemberCount;
	}

	@Override
	public String toString() {
		return "MobileCircleLockInfo [memberCount=" + memberCount + ", secretCount=" + secretCount + ", minUnlockMemberCount="
				+ minUnlockMemberCount + "]";
	}

}
