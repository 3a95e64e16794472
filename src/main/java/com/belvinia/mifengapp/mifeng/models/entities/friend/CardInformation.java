/*
 * Carries a user's card data and fills two gaps on demand. getAge derives an age from a birthday
 * when none was set. getUserId falls back to the MobileSecretUserExtend's id. Both store what they
 * find, so later calls skip the lookup. parseWith is a second way to fill the card, copying fields
 * from a ChatFriend.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 功 能 描 述: 用户详情页面接口请求返回信息实体
 */
@SuppressWarnings("all")
public class CardInformation implements Serializable {

    private String userId;
    private String birthday;
    private String gender;
    /**
     * -1 marks the age as unknown, and getAge derives it from a birthday only for this value; an
     * explicit 0 from the constructor or setAge is returned unchanged.
     */
    private int age=-1;

    private MobileNamedUser mobileNamedUser;
    private Organization organization;
    private boolean validation;
    private boolean isChatFriend;
    private boolean organizationValidated;//组织是否认证
    private String circleName;
    private String remark;

    private MobileSecretUserExtend mobileSecretUserExtend;

    public ButtonStatusEnum getMobileApplyFriendStatus() {
        return mobileApplyFriendStatus;
    }

    public void setMobileApplyFriendStatus(ButtonStatusEnum mobileApplyFriendStatus) {
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
    }

    private ButtonStatusEnum mobileApplyFriendStatus;



    public CardInformation() {

    }


    /**
     * Sets every field directly, including age; passing -1 for age keeps the birthday-based
     * derivation in getAge available.
     */
    public CardInformation(String userId, String birthday, String gender, MobileNamedUser mobileNamedUser, Organization organization, boolean validation, boolean isChatFriend, boolean organizationValidated, String circleName, String remark, MobileSecretUserExtend mobileSecretUserExtend, ButtonStatusEnum mobileApplyFriendStatus, int age) {
        this.userId = userId;
        this.birthday = birthday;
        this.gender = gender;
        this.mobileNamedUser = mobileNamedUser;
        this.organization = organization;
        this.validation = validation;
        this.isChatFriend = isChatFriend;
        this.organizationValidated = organizationValidated;
        this.circleName = circleName;
        this.remark = remark;
        this.mobileSecretUserExtend = mobileSecretUserExtend;
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
        this.age = age;
    }

    public int getAge() {
        //未设置年龄时根据生日推算，生日优先取本字段，其次取mobileSecretUserExtend中的
        if (age == -1) {

            String stringBirthday = birthday;

            if (stringBirthday == null && mobileSecretUserExtend!=null && mobileSecretUserExtend.getBirthday()!=null) {
                stringBirthday = mobileSecretUserExtend.getBirthday();
            }

            if (stringBirthday == null) {
                // With no birthday in either place the method returns 0 but leaves age at -1, so
                // the next call searches again.
                return 0;
            }

            // The last two characters are dropped and the rest is parsed as a long, so the string
            // needs at least two characters and a numeric prefix, or substring or Long.valueOf
            // throws. The number goes to DateUtils.timestampToDateString, and the first four
            // characters of its output are read as the year.
            stringBirthday = DateUtils.timestampToDateString(Long.valueOf(stringBirthday.substring(0, stringBirthday.length() - 2)));
            // If the formatted string is null or has four characters or fewer, age stays -1 and -1
            // is returned.
            if (stringBirthday != null && stringBirthday.length() > 4) {
                int year = Integer.parseInt(stringBirthday.substring(0, 4));

                Calendar calendar = Calendar.getInstance();
                // Only years are compared, so month and day are ignored: someone whose birthday
                // has not yet come this year counts one year older. The result is stored in age,
                // so later calls return it without recomputing.
                age = calendar.get(Calendar.YEAR) - year;
            }
        }

        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Overwrites id, age, gender, name and avatar, circle name, organization flag and remark from
     * the ChatFriend, and replaces any MobileNamedUser with a new one. Birthday, organization,
     * validation, chat-friend flag, extend and apply status are left as they were. Because age is
     * copied as is, getAge derives it only if the friend's age is -1.
     */
    public void parseWith(ChatFriend chatFriend){
        this.userId = chatFriend.getFriendUserId();
        this.age = chatFriend.getAge();
        this.gender = chatFriend.getGender();

        this.mobileNamedUser = new MobileNamedUser(chatFriend.getName(),chatFriend.getAvatarUrl());
        this.circleName = chatFriend.getOrganizationName();
        this.organizationValidated = chatFriend.isOrganizationValidated();
        this.remark = chatFriend.getRemark();
    }

    public String getUserId() {
        // Only a null userId triggers the fallback, not an empty string; the extend's id is copied
        // into the field, so it stays even if the extend is replaced later.
        if (userId==null){
            if (mobileSecretUserExtend!=null && mobileSecretUserExtend.getUserId() != null) {
                userId = mobileSecretUserExtend.getUserId();
            }
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * isValidation and getValidation both read the same field.
     */
    public boolean isValidation() {
        return validation;
    }


    public boolean isChatFriend() {
        return isChatFriend;
    }

    public void setChatFriend(boolean chatFriend) {
        isChatFriend = chatFriend;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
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

    public MobileSecretUserExtend getMobileSecretUserExtend() {
        return mobileSecretUserExtend;
    }

    public void setMobileSecretUserExtend(MobileSecretUserExtend mobileSecretUserExtend) {
        this.mobileSecretUserExtend = mobileSecretUserExtend;
    }


    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setMobileNamedUser(MobileNamedUser mobileNamedUser) {
        this.mobileNamedUser = mobileNamedUser;
    }

    public MobileNamedUser getMobileNamedUser() {
        return mobileNamedUser;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setValidation(boolean validation) {
        this.validation = validation;
    }

    public boolean getValidation() {
        return validation;
    }


}
