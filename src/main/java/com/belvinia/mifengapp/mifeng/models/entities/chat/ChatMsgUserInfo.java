/*
 * Carries a user's profile card as a chat payload: identity, avatar, birthday, place,
 * introduction, circle and gender, each behind a plain getter and setter. Nothing here validates
 * or derives a field, so any may stay null, or false for organizationValidated, until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.Gender;

import java.util.Date;

/**
 * A user's profile card shared into a chat.
 */
public class ChatMsgUserInfo extends ChatMsgItemBase {

    private String shareUserId;
    private String name;
    private String avatar;
    /**
     * A java.util.Date is mutable, and getBirthday hands out the stored instance itself, so
     * changing the returned Date changes this card too.
     */
    private Date birthday;
    private String country;
    private String province;
    private String introduction;
    private String circleName;
    private boolean organizationValidated;
    /**
     * Uses the client Gender enum, which Gender.parseGender fills from MobileGender by constant
     * name and leaves null when the server sends none.
     */
    private Gender gender;

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
