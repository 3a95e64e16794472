/*
 * Carries a user's extended profile as one Serializable object: birth and gender, school and
 * company details, location, device and app info, labels, photos, a credit score and a linked
 * MobileUserInfo. Most setters return this, so several can be chained in one expression. The
 * setters for user id, birthday, gender, the two auth flags, user and profession name return void
 * and end a chain. The long constructor fills only the profile, location and device fields, and
 * the rest keep Java defaults until set. getProfessionName is the only accessor that alters what
 * it returns, turning null into an empty string.
 */
package com.belvinia.mifengapp.servermodels;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.profile.Profession;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户基础信息
 */
public class MobileSecretUserExtend implements Serializable {

    /**
     * Not taken by the long constructor, so it stays null unless setUserId is called.
     */
    private String userId;//用户id

    private String birthday;//出生年月信息

    private String gender;//性别

    /**
     * Independent of companyValidation below: each has its own getter and setter, and nothing in
     * this class links them, so updating one leaves the other as it was; schoolAuth and
     * schoolValidation behave the same way.
     */
    private boolean companyAuth;

    private boolean schoolAuth;

    /**
     * Kept as a String rather than a boolean, so callers compare text; this class never checks
     * what it contains.
     */
    private String isNovice;//是否菜鸟

    private String mobileBrand;//手机品牌

    private String deviceVersion;//设备版本
    private String mobileDevice;

    private String appVersionCode;//App版本

    /**
     * Held as a String, so it must be parsed before any arithmetic, and nothing here checks that
     * it is numeric.
     */
    private String secretCount;//隐身发布数量

    private String country;//国家

    private String province;//省

    private String city;//市

    /**
     * Filled together with country, province and city by the long constructor, but toString prints
     * only province, city and area, not country.
     */
    private String area;

    private String schoolId;//学校的id

    private String companyId;


    private String introduction;//自我介绍


    /**
     * Separate from professionName: setting one never changes the other, and the long constructor
     * fills only this object.
     */
    private Profession profession;//职业


    private String creationTime;//创建时间

    private String lastUpdateTime;//更新时间

    private boolean schoolValidation;//学校

    private boolean companyValidation;//公司

    private String companyOrganization;//公司机构

    private String schoolOrganization;//学校机构

    /**
     * The getters for this and the other list fields hand back the stored list itself, so adding
     * to or removing from the returned list changes this object.
     */
    private ArrayList<SubLabel> portraitLabel;//标签

    private ArrayList<SubLabel> interestLabel;//兴趣爱好

    private ArrayList<Image> imageList;//照片


    /**
     * Taken by the long constructor but left out of toString.
     */
    private String income;


    /**
     * Set only through setUser; no constructor takes it, so it is null for objects built either
     * way.
     */
    private MobileUserInfo user;

    private String professionName;

    /**
     * Kept apart from imageList; each list has its own setter and neither copies from the other.
     */
    private ArrayList<Image> backgroundImages;


    // 信用值
    private long creditScore;

    /**
     * Returns 0 when the score was never set, since neither constructor takes it.
     */
    public long getCreditScore() {
        return creditScore;
    }

    /**
     * Returns this, so a call like new MobileSecretUserExtend().setCreditScore(80).setCity(c) sets
     * both values on the same object.
     */
    public MobileSecretUserExtend setCreditScore(long creditScore) {
        this.creditScore = creditScore;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isCompanyAuth() {
        return companyAuth;
    }

    public void setCompanyAuth(boolean companyAuth) {
        this.companyAuth = companyAuth;
    }

    public boolean isSchoolAuth() {
        return schoolAuth;
    }

    public void setSchoolAuth(boolean schoolAuth) {
        this.schoolAuth = schoolAuth;
    }


    /**
     * Leaves every field at its Java default: null for objects and lists, false for the flags and
     * 0 for the credit score.
     */
    public MobileSecretUserExtend() {

    }

    /**
     * Takes 25 arguments by position. income comes right before schoolOrganization and both are
     * Strings, so swapping them still compiles. userId, birthday, gender, companyAuth, schoolAuth,
     * user, professionName and creditScore are not taken and keep their defaults.
     */
    public MobileSecretUserExtend(String isNovice, String mobileBrand, String deviceVersion, String mobileDevice, String appVersionCode, String secretCount, String country, String province, String city, String area, String schoolId, String companyId, String introduction, Profession profession, String creationTime, String lastUpdateTime, boolean schoolValidation, boolean companyValidation, String companyOrganization, String income,String schoolOrganization, ArrayList<SubLabel> portraitLabel, ArrayList<SubLabel> interestLabel, ArrayList<Image> imageList, ArrayList<Image> backgroundImages) {

        this.isNovice = isNovice;
        this.mobileBrand = mobileBrand;
        this.deviceVersion = deviceVersion;
        this.mobileDevice = mobileDevice;
        this.appVersionCode = appVersionCode;
        this.secretCount = secretCount;
        this.country = country;
        this.province = province;
        this.city = city;
        this.area = area;
        this.schoolId = schoolId;
        this.companyId = companyId;
        this.introduction = introduction;
        this.profession = profession;
        this.creationTime = creationTime;
        this.lastUpdateTime = lastUpdateTime;
        this.schoolValidation = schoolValidation;
        this.companyValidation = companyValidation;
        this.companyOrganization = companyOrganization;
        this.schoolOrganization = schoolOrganization;
        this.portraitLabel = portraitLabel;
        this.interestLabel = interestLabel;
        this.imageList = imageList;
        this.income = income;
        this.backgroundImages = backgroundImages;
    }

    @Override
    public String toString() {
        // Leaves out userId, birthday, gender, both auth flags, country, profession, income, user,
        // professionName, backgroundImages and creditScore, and wraps the two boolean validation
        // flags in quotes like strings.
        return "MobileSecretUserExtend{" +
                "isNovice='" + isNovice + '\'' +
                ", mobileBrand='" + mobileBrand + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", mobileDevice='" + mobileDevice + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", secretCount='" + secretCount + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", introduction='" + introduction + '\'' +
                ", creationTime='" + creationTime + '\'' +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", schoolValidation='" + schoolValidation + '\'' +
                ", companyValidation='" + companyValidation + '\'' +
                ", companyOrganization='" + companyOrganization + '\'' +
                ", schoolOrganization='" + schoolOrganization + '\'' +
                ", portraitLabel=" + portraitLabel +
                ", interestLabel=" + interestLabel +
                ", imageList=" + imageList +
                '}';
    }

    public Profession getProfession() {
        return profession;
    }

    public MobileSecretUserExtend setProfession(Profession profession) {
        this.profession = profession;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public MobileSecretUserExtend setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getIncome() {
        return income;
    }

    public MobileSecretUserExtend setIncome(String income) {
        this.income = income;
        return this;
    }

    public String getIsNovice() {
        return isNovice;
    }

    public MobileSecretUserExtend setIsNovice(String isNovice) {
        this.isNovice = isNovice;
        return this;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public MobileSecretUserExtend setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
        return this;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public MobileSecretUserExtend setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public String getMobileDevice() {
        return mobileDevice;
    }

    public MobileSecretUserExtend setMobileDevice(String mobileDevice) {
        this.mobileDevice = mobileDevice;
        return this;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public MobileSecretUserExtend setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }


    public String getSecretCount() {
        return secretCount;
    }

    public MobileSecretUserExtend setSecretCount(String secretCount) {
        this.secretCount = secretCount;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public MobileSecretUserExtend setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public MobileSecretUserExtend setCity(String city) {
        this.city = city;
        return this;
    }

    public String getArea() {
        return area;
    }

    public MobileSecretUserExtend setArea(String area) {
        this.area = area;
        return this;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public MobileSecretUserExtend setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    public String getCompanyId() {
        return companyId;
    }

    public MobileSecretUserExtend setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }

    public String getIntroduction() {
        return introduction;
    }

    public MobileSecretUserExtend setIntroduction(String introduction) {
        this.introduction = introduction;
        return this;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public MobileSecretUserExtend setCreationTime(String creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public MobileSecretUserExtend setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    /**
     * Returns the flag set by the long constructor or setSchoolValidation; it is unrelated to
     * isSchoolAuth.
     */
    public boolean getSchoolValidation() {
        return schoolValidation;
    }

    public MobileSecretUserExtend setSchoolValidation(boolean schoolValidation) {
        this.schoolValidation = schoolValidation;
        return this;
    }

    public boolean getCompanyValidation() {
        return companyValidation;
    }

    public MobileSecretUserExtend setCompanyValidation(boolean companyValidation) {
        this.companyValidation = companyValidation;
        return this;
    }

    public String getCompanyOrganization() {
        return companyOrganization;
    }

    public MobileSecretUserExtend setCompanyOrganization(String companyOrganization) {
        this.companyOrganization = companyOrganization;
        return this;
    }

    public String getSchoolOrganization() {
        return schoolOrganization;
    }

    public MobileSecretUserExtend setSchoolOrganization(String schoolOrganization) {
        this.schoolOrganization = schoolOrganization;
        return this;
    }

    public ArrayList<SubLabel> getPortraitLabel() {
        return portraitLabel;
    }

    public MobileSecretUserExtend setPortraitLabel(ArrayList<SubLabel> portraitLabel) {
        this.portraitLabel = portraitLabel;
        return this;
    }

    public ArrayList<SubLabel> getInterestLabel() {
        return interestLabel;
    }

    public MobileSecretUserExtend setInterestLabel(ArrayList<SubLabel> interestLabel) {
        this.interestLabel = interestLabel;
        return this;
    }

    public ArrayList<Image> getImageList() {
        return imageList;
    }

    public MobileSecretUserExtend setImageList(ArrayList<Image> imageList) {
        this.imageList = imageList;
        return this;
    }

    public MobileUserInfo getUser() {
        return user;
    }

    public void setUser(MobileUserInfo user) {
        this.user = user;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both come back as "" while any other value,
     * for example "Teacher", is returned unchanged; callers can append the result without a null
     * check.
     */
    public String getProfessionName() {
        return TextUtils.isEmpty(professionName) ? "" : professionName;
    }

    /**
     * Stores the value as given, null included; only the getter masks it.
     */
    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    /**
     * Like the other list getters, returns the live list rather than a copy.
     */
    public ArrayList<Image> getBackgroundImages() {
        return backgroundImages;
    }

    public MobileSecretUserExtend setBackgroundImages(ArrayList<Image> backgroundImages) {
        this.backgroundImages = backgroundImages;
        return this;
    }

}
