/*
 * Holds a circle's lock figures (a member count, a secret count and a minimum-unlock-member count)
 * together with the Circle they belong to. Two static factories copy the three counts from a
 * server-side MobileCircleLockInfo. They differ only in the circle: one converts a MobileCircle
 * through Circle.parseCircle, the other stores an already built Circle. Both return null when the
 * lock info is null, so callers must check the result.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.MobileCircleLockInfo;

public class CircleLockInfo {

    private int memberCount;
    private int secretCount;
    private int minUnlockMemberCount;
    private Circle circle;

    /**
     * Used by both factories, which then fill every field through the setters.
     */
    public CircleLockInfo() {
    }

    public CircleLockInfo(Circle circle, int memberCount, int secretCount, int minUnlockMemberCount) {
        this.circle = circle;
        this.memberCount = memberCount;
        this.secretCount = secretCount;
        this.minUnlockMemberCount = minUnlockMemberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getSecretCount() {
        return secretCount;
    }

    public void setSecretCount(int secretCount) {
        this.secretCount = secretCount;
    }

    public int getMinUnlockMemberCount() {
        return minUnlockMemberCount;
    }

    public void setMinUnlockMemberCount(int minUnlockMemberCount) {
        this.minUnlockMemberCount = minUnlockMemberCount;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    /**
     * The null check on the lock info comes first, so no circle conversion happens when it returns
     * null. The circle is always rebuilt from mobileCircle here.
     */
    public static CircleLockInfo parseCircleLockInfo(MobileCircle mobileCircle, MobileCircleLockInfo mobileCircleLockInfo) {
        if (mobileCircleLockInfo == null) {
            return null;
        }
        CircleLockInfo model = new CircleLockInfo();
        model.setMemberCount(mobileCircleLockInfo.getMemberCount());
        model.setMinUnlockMemberCount(mobileCircleLockInfo.getMinUnlockMemberCount());
        model.setSecretCount(mobileCircleLockInfo.getSecretCount());
        model.setCircle(Circle.parseCircle(mobileCircle));
        return model;
    }

    /**
     * Same copy as the MobileCircle overload, but the given Circle is stored as is. Use this when
     * the caller already holds a converted Circle and should not parse it again.
     */
    public static CircleLockInfo parseCircleLockInfo(Circle circle, MobileCircleLockInfo mobileCircleLockInfo) {
        if (mobileCircleLockInfo == null) {
            return null;
        }
        CircleLockInfo model = new CircleLockInfo();
        model.setMemberCount(mobileCircleLockInfo.getMemberCount());
        model.setMinUnlockMemberCount(mobileCircleLockInfo.getMinUnlockMemberCount());
        model.setSecretCount(mobileCircleLockInfo.getSecretCount());
        model.setCircle(circle);
        return model;
    }
}
