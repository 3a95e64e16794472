/*
 * Holds a user's extended profile on the client: device details, location parts, school and
 * company ids with their validation and auth flags, labels, images, profession and credit score.
 * parseUserExtend builds one from the server's MobileSecretUserExtend by copying each field
 * straight across. After that, the getters and the mostly chainable setters read and replace
 * values one at a time. getArea replaces a null or empty area with the empty string, and
 * detailDddress builds one address text from the location parts through it.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.util.ArrayList;

public class UserExtend {

    /**
     * Kept as strings, like income and secretCount below; nothing in this class parses them.
     */
    private String isNovice;
    private String income;
    private String mobileBrand;
    private String deviceVersion;
    private String mobileDevice;
    private String appVersionCode;
    private String secretCount;
    private String country;
    private String province;
    private String city;
    private String area;
    private String detailDddress;
    private String schoolId;
    private String companyId;
    private String introduction;
    private String creationTime;
    private String lastUpdateTime;
    /**
     * The validation pair here and the auth pair below are separate flags. Each is copied from its
     * own getter in parseUserExtend and read through its own accessor.
     */
    private boolean schoolValidation;
    private boolean companyValidation;
    private String companyOrganization;
    private String schoolOrganization;
    /**
     * Lists of SubLabel, the same child type that BaseLabels holds, so each entry carries its own
     * selection flag and getPublicId key.
     */
    private ArrayList<SubLabel> portraitLabel;
    private ArrayList<SubLabel> interestLabel;
    private ArrayList<Image> imageList;
    private boolean schoolAuth;
    private boolean companyAuth;
    /**
     * Has a getter but no setter, so within this class only parseUserExtend assigns it.
     */
    private ArrayList<Image> backgroundImages;
    private String professionName;
    /**
     * A primitive long, so an instance built with the implicit no-argument constructor reads 0
     * here rather than null.
     */
    private long creditScore;

    /**
     * Creates a fresh instance and assigns each field straight from the matching getter of the
     * argument, with no null checks or conversion. A null argument therefore throws
     * NullPointerException at the first read. The lists and the Profession are stored as whatever
     * references those getters return. Because the private fields are written directly, getArea's
     * substitution does not run here; a null area is replaced only when getArea is first called.
     */
    public static UserExtend parseUserExtend(MobileSecretUserExtend mobileSecretUserExtend) {
        UserExtend userExtend = new UserExtend();
        userExtend.isNovice=mobileSecretUserExtend.getIsNovice();
        userExtend.mobileBrand=mobileSecretUserExtend.getMobileBrand();
        userExtend.deviceVersion=mobileSecretUserExtend.getDeviceVersion();
        userExtend.mobileDevice=mobileSecretUserExtend.getMobileDevice();
        userExtend.appVersionCode=mobileSecretUserExtend.getAppVersionCode();
        userExtend.secretCount=mobileSecretUserExtend.getSecretCount();
        userExtend.country=mobileSecretUserExtend.getCountry();
        userExtend.province=mobileSecretUserExtend.getProvince();
        userExtend.city=mobileSecretUserExtend.getCity();
        userExtend.area=mobileSecretUserExtend.getArea();
        userExtend.schoolId=mobileSecretUserExtend.getSchoolId();
        userExtend.companyId=mobileSecretUserExtend.getCompanyId();
        userExtend.introduction=mobileSecretUserExtend.getIntroduction();
        userExtend.profession=mobileSecretUserExtend.getProfession();
        userExtend.creationTime=mobileSecretUserExtend.getCreationTime();
        userExtend.lastUpdateTime=mobileSecretUserExtend.getLastUpdateTime();
        userExtend.schoolValidation=mobileSecretUserExtend.getSchoolValidation();
        userExtend.companyValidation=mobileSecretUserExtend.getCompanyValidation();
        userExtend.companyOrganization=mobileSecretUserExtend.getCompanyOrganization();
        userExtend.schoolOrganization=mobileSecretUserExtend.getSchoolOrganization();
        userExtend.portraitLabel=mobileSecretUserExtend.getPortraitLabel();
        userExtend.interestLabel=mobileSecretUserExtend.getInterestLabel();
        userExtend.imageList=mobileSecretUserExtend.getImageList();
        userExtend.income=mobileSecretUserExtend.getIncome();
        userExtend.backgroundImages =mobileSecretUserExtend.getBackgroundImages();
        userExtend.schoolAuth=mobileSecretUserExtend.isSchoolAuth();
        userExtend.companyAuth=mobileSecretUserExtend.isCompanyAuth();
        userExtend.professionName=mobileSecretUserExtend.getProfessionName();
        userExtend.creditScore=mobileSecretUserExtend.getCreditScore();
        return userExtend;
    }

    @Override
    public String toString() {
        // Prints the fields in a fixed order but leaves out country, income, backgroundImages,
        // schoolAuth, companyAuth, professionName, profession and creditScore. The label and image
        // lists print through their own toString, and the two validation booleans are quoted like
        // the strings. area is read from the field rather than through getArea, so it prints null
        // until getArea has run once.
        return "UserExtend{" +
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

    public long getCreditScore() {
        return creditScore;
    }

    /**
     * Returns this so it can be chained. setProfessionName, setCompanyAuth and setSchoolAuth
     * return nothing, so they cannot be chained.
     */
    public UserExtend setCreditScore(long creditScore) {
        this.creditScore = creditScore;
        return this;
    }

    public Profession getProfession() {
        return profession;
    }

    public UserExtend setProfession(Profession profession) {
        this.profession = profession;
        return this;
    }

    /**
     * Declared between the methods but an ordinary instance field. parseUserExtend copies it from
     * the server model, and setProfession replaces it.
     */
    private Profession profession;

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getIsNovice() {
        return isNovice;
    }

    public UserExtend setIsNovice(String isNovice) {
        this.isNovice = isNovice;
        return this;
    }

    public String getIncome() {
        return income;
    }

    public UserExtend setIncome(String income) {
        this.income = income;
        return this;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public UserExtend setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
        return this;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public UserExtend setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public String getMobileDevice() {
        return mobileDevice;
    }

    public UserExtend setMobileDevice(String mobileDevice) {
        this.mobileDevice = mobileDevice;
        return this;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public UserExtend setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public String getSecretCount() {
        return secretCount;
    }

    public UserExtend setSecretCount(String secretCount) {
        this.secretCount = secretCount;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public UserExtend setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public UserExtend setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public UserExtend setCity(String city) {
        this.city = city;
        return this;
    }

    public String getArea() {
        // TextUtils.isEmpty is true for both null and a zero-length string. In either case the
        // field itself is overwritten with an empty string, so from the first call on this getter
        // never returns null.
        if (TextUtils.isEmpty(area)){
            area = "";
        }
        return area;
    }

    public UserExtend setArea(String area) {
        this.area = area;
        return this;
    }

    /**
     * Joins the fields directly, except area, which is read through getArea so that the
     * empty-string substitution there applies to it.
     */
    public String detailDddress() {
        // Plain string concatenation, so a null country, province or city shows up as the word
        // null. For country A, province B, city C and a null area, the result is ABC.
        return  country + province + city + getArea();
    }



    public String getSchoolId() {
        return schoolId;
    }

    public UserExtend setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    public String getCompanyId() {
        return companyId;
    }

    public UserExtend setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }

    public String getIntroduction() {
        return introduction;
    }

    public UserExtend setIntroduction(String introduction) {
        this.introduction = introduction;
        return this;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public UserExtend setCreationTime(String creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public UserExtend setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    /**
     * Named get rather than is, like getCompanyValidation; both just return the stored flag, which
     * is false by default.
     */
    public boolean getSchoolValidation() {
        return schoolValidation;
    }

    public UserExtend setSchoolValidation(boolean schoolValidation) {
        this.schoolValidation = schoolValidation;
        return this;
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

    public boolean getCompanyValidation() {
        return companyValidation;
    }

    public UserExtend setCompanyValidation(boolean companyValidation) {
        this.companyValidation = companyValidation;
        return this;
    }

    public String getCompanyOrganization() {
        return companyOrganization;
    }

    public UserExtend setCompanyOrganization(String companyOrganization) {
        this.companyOrganization = companyOrganization;
        return this;
    }

    public String getSchoolOrganization() {
        return schoolOrganization;
    }

    public UserExtend setSchoolOrganization(String schoolOrganization) {
        this.schoolOrganization = schoolOrganization;
        return this;
    }

    public ArrayList<SubLabel> getPortraitLabel() {
        return portraitLabel;
    }

    public UserExtend setPortraitLabel(ArrayList<SubLabel> portraitLabel) {
        this.portraitLabel = portraitLabel;
        return this;
    }

    public ArrayList<SubLabel> getInterestLabel() {
        return interestLabel;
    }

    public UserExtend setInterestLabel(ArrayList<SubLabel> interestLabel) {
        this.interestLabel = interestLabel;
        return this;
    }

    public ArrayList<Image> getImageList() {
        return imageList;
    }

    public UserExtend setImageList(ArrayList<Image> imageList) {
        this.imageList = imageList;
        return this;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this object's list.
     */
    public ArrayList<Image> getBackgroundImages() {
        return backgroundImages;
    }

}
