/*
 * Holds another user's profile data: circle name, remark, fan count, button states for friend
 * applying and following, organization and display flags, and a nested CardInformation. Like
 * CardInformation, getUserId falls back to the MobileSecretUserExtend id. Here, though, the
 * fallback is recomputed on each call and never stored.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.io.Serializable;

/**
 * 功能描述: 用户信息在查看某用户卡片时
 */

public class UserInformation implements Serializable{

    private String circleName;
    private String remark;
    private String userId;
    /**
     * This nested card is independent of the fields around it; nothing here copies userId, remark
     * or circle name between them.
     */
    private CardInformation cardInformation;
    /**
     * Two separate ButtonStatusEnum fields, one for the friend-apply button and one for the follow
     * button, set and read independently.
     */
    private ButtonStatusEnum mobileApplyFriendStatus;
    private MobileScopedUser mobileScopedUser;
    private ButtonStatusEnum mobileFollowButtonStatus;
    private MobileSecretUserExtend mobileSecretUserExtend;
    private MobileNamedUser mobileNamedUser;
    private int userFansCount;
    private boolean organizationValidated;//是否组织认证
    private boolean isShowData;//是否显示用户数据

    public ButtonStatusEnum getMobileApplyFriendStatus() {
        return mobileApplyFriendStatus;
    }

    public void setMobileApplyFriendStatus(ButtonStatusEnum mobileApplyFriendStatus) {
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
    }


    public MobileScopedUser getMobileScopedUser() {
        return mobileScopedUser;
    }

    public void setMobileScopedUser(MobileScopedUser mobileScopedUser) {
        this.mobileScopedUser = mobileScopedUser;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        String newUserId = userId;
        // TextUtils.isEmpty treats null and an empty string alike, so an empty userId also falls
        // back to the extend's id; without an extend the stored value, possibly null or empty, is
        // returned.
        if (TextUtils.isEmpty(userId) && getMobileSecretUserExtend() !=null) {
            newUserId = getMobileSecretUserExtend().getUserId();
        }
        return newUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public void setCardInformation(CardInformation cardInformation) {
        this.cardInformation = cardInformation;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
    }

    public MobileSecretUserExtend getMobileSecretUserExtend() {
        return mobileSecretUserExtend;
    }

    public void setMobileSecretUserExtend(MobileSecretUserExtend mobileSecretUserExtend) {
        this.mobileSecretUserExtend = mobileSecretUserExtend;
    }

    public MobileNamedUser getMobileNamedUser() {
        return mobileNamedUser;
    }

    public void setMobileNamedUser(MobileNamedUser mobileNamedUser) {
        this.mobileNamedUser = mobileNamedUser;
    }

    public int getUserFansCount() {
        return userFansCount;
    }

    public void setUserFansCount(int userFansCount) {
        this.userFansCount = userFansCount;
    }

    public ButtonStatusEnum getMobileFollowButtonStatus() {
        return mobileFollowButtonStatus;
    }

    public void setMobileFollowButtonStatus(ButtonStatusEnum mobileFollowButtonStatus) {
        this.mobileFollowButtonStatus = mobileFollowButtonStatus;
    }

    public boolean isShowData() {
        return isShowData;
    }

    public void setShowData(boolean showData) {
        isShowData = showData;
    }
}
