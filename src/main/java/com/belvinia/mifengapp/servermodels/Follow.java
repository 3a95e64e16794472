/*
 * Serializable bean for one entry in a follow list. It holds the user's circle name, the states of
 * the friend-request and follow buttons, named-user and secret-user details, an
 * organization-validated flag and a fan count. Apart from plain accessors, only getUserId does
 * anything: it reads the id from the secret-user extension.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so Java serialization uses the id it computes from the class
 * shape, and that id changes when fields change.
 */
public class Follow implements Serializable {
    private String circleName;

    private ButtonStatusEnum mobileApplyFriendStatus;

    private ButtonStatusEnum mobileFollowButtonStatus;

    private MobileNamedUser mobileNamedUser;

    private MobileSecretUserExtend mobileSecretUserExtend;

    private boolean organizationValidated;

    private int userFansCount;

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public ButtonStatusEnum getMobileApplyFriendStatus() {
        return mobileApplyFriendStatus;
    }

    public void setMobileApplyFriendStatus(ButtonStatusEnum mobileApplyFriendStatus) {
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
    }

    public ButtonStatusEnum getMobileFollowButtonStatus() {
        return mobileFollowButtonStatus;
    }

    public void setMobileFollowButtonStatus(ButtonStatusEnum mobileFollowButtonStatus) {
        this.mobileFollowButtonStatus = mobileFollowButtonStatus;
    }

    public MobileNamedUser getMobileNamedUser() {
        return mobileNamedUser;
    }

    public void setMobileNamedUser(MobileNamedUser mobileNamedUser) {
        this.mobileNamedUser = mobileNamedUser;
    }

    public MobileSecretUserExtend getMobileSecretUserExtend() {
        return mobileSecretUserExtend;
    }

    public void setMobileSecretUserExtend(MobileSecretUserExtend mobileSecretUserExtend) {
        this.mobileSecretUserExtend = mobileSecretUserExtend;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
    }

    public int getUserFansCount() {
        return userFansCount;
    }

    public void setUserFansCount(int userFansCount) {
        this.userFansCount = userFansCount;
    }

    /**
     * This delegates to mobileSecretUserExtend and throws NullPointerException when that field is
     * unset. mobileNamedUser is never used as a fallback.
     */
    public String getUserId(){
        return mobileSecretUserExtend.getUserId();
    }
}
