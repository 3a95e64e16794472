/*
 * Client-side model of a user's profile: identity, avatar and nickname, gender and birthday,
 * school, company and organization, crowd, several circle lists, social counters, lock flags and a
 * set of dates tied to updates. Instances come from three sources. parseUserProfile converts a
 * server MobileUserProfile field by field, using the parse helpers of Gender, OrganizationV2,
 * Crowd, Circle and NamedUser for nested values. Jackson can also build them from JSON, where
 * three deprecated setters turn DumpCircle payloads into the current circle types. The public
 * constructors build partial profiles from given values. Every field that has a setter stays
 * mutable afterwards, and a few setters return this so calls can be chained.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.DumpCircle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.servermodels.MobileUserProfile;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;

public class UserProfile {
    // 用户id
    private String userId;

    /**
     * Copied as-is from the server object by parseUserProfile, like the other Date fields here.
     * This class does no conversion or time-zone handling on it.
     */
    private Date avatarLastUpdateTime;

    private Date canUpdateNicknameTime;

    private String description; // 描述

    /**
     * Has no setter. Within this class's methods, only parseUserProfile assigns it.
     */
    private boolean isAppealingOrganization;

    /**
     * The fans, follows and secrets counters have getters only. parseUserProfile is the method
     * here that fills them from server data.
     */
    private long userFansCount;

    private long userSecretsCount;

    private String birthday;//生日

    private NamedUser namedUser;

    private Date nicknameLastUpdateTime;

    /**
     * Not filled by parseUserProfile, so profiles built from a MobileUserProfile report false
     * until setNovice is called.
     */
    private boolean isNovice;

    private List<Circle> topCircles;

    private boolean organizationValidated;

    private String name;//昵称

    private boolean companyLock;

    private Gender gender;//性别

    private long userFollowsCount;

    /**
     * Also not filled by parseUserProfile or either public constructor. It stays null unless
     * setRecentCircles is called.
     */
    private List<Circle> recentCircles;

    private boolean schoolLock;

    private Date canUpdateCrowdTime;

    private Date canUpdateOrganizationTime;

    /**
     * Exposed under the name appCrowd through getAppCrowd and setAppCrowd. setDumpCrowd also
     * writes it when JSON carries an appCrowd object.
     */
    private Crowd crowd;

    /**
     * Exposed under the name appOrganizationV2. setDumpOrganizationV2 can overwrite it, and
     * getJoinedCirclesCount adds one to its count whenever it is non-null.
     */
    private OrganizationV2 organizationV2;

    private OrganizationV2 school; // 学校
 
    private OrganizationV2 company; // 公司

    private Date canUpdateAvatarTime;

    private int numFriends;//好友数量

    private List<Circle> joinedCircles;//加入的朋友圈

    private String avatarUrl;

    private boolean organizationLock;

    /**
     * Read and written as subscribedCircles through getSubscribedCircles and setSubscribedCircles;
     * the V2 suffix exists only on the field. setDumpSubscribedCircles fills it from JSON.
     */
    private List<Circle> subscribedCirclesV2; //订阅朋友圈列表


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isNovice() {
        return isNovice;
    }

    /**
     * Returns this for chaining, unlike most setters here, which return void. setSchool,
     * setCompany and setTopCircles chain the same way.
     */
    public UserProfile setNovice(boolean novice) {
        isNovice = novice;
        return this;
    }

    public boolean isOrganizationLock() {
        return organizationLock;
    }

    public void setOrganizationLock(boolean organizationLock) {
        this.organizationLock = organizationLock;
    }

    /**
     * Used by parseUserProfile. It leaves every field at its Java default: null for objects, false
     * for flags, zero for counts.
     */
    UserProfile() {};
    /**
     * headUrl is stored as avatarUrl. All other fields stay at their defaults.
     */
    public UserProfile(String name, String headUrl) {
        this.name = name;
        this.avatarUrl = headUrl;
    }

    /**
     * Delegates name and avatar to the two-argument constructor, then copies the remaining
     * arguments; subscribedCircle is stored in subscribedCirclesV2. userId, namedUser, the lock
     * flags, organizationValidated, isAppealingOrganization and the avatar and nickname dates
     * receive no argument here.
     */
    public UserProfile(String name, String headUrl, Gender gender,
                       String birthday,
                       String description, OrganizationV2 organizationV2,
                       OrganizationV2 school,
                       OrganizationV2 company, Crowd crowd, int numFriends,
                       Date canUpdateOrganizationTime, Date canUpdateCrowdTime,
                       List<Circle> subscribedCircle,
                       List<Circle> joinedCircles,
                       List<Circle> topCircles) {
        this(name, headUrl);
        this.gender = gender;
        this.birthday = birthday;
        this.organizationV2 = organizationV2;
        this.school = school;
        this.company = company;
        this.description = description;
        this.crowd = crowd;
        this.numFriends = numFriends;
        this.canUpdateOrganizationTime = canUpdateOrganizationTime;
        this.canUpdateCrowdTime = canUpdateCrowdTime;
        this.subscribedCirclesV2 = subscribedCircle;
        this.joinedCircles = joinedCircles;
        this.topCircles = topCircles;
        this.userFansCount = userFansCount;
        this.userFollowsCount = userFollowsCount;
        this.userSecretsCount = userSecretsCount;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
	
	public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Crowd getAppCrowd() {
        return crowd;
    }

    public void setAppCrowd(Crowd crowd) {
        this.crowd = crowd;
    }

    public int getNumFriends() {
        return numFriends;
    }

    public void setNumFriends(int numFriends) {
        this.numFriends = numFriends;
    }

    public OrganizationV2 getAppOrganizationV2() {
        return organizationV2;
    }

    public void setAppOrganizationV2(OrganizationV2 organizationV2) {
        this.organizationV2 = organizationV2;
    }
	
    public boolean isSchoolLock() {
        return schoolLock;
    }

    public void setSchoolLock(boolean schoolLock) {
        this.schoolLock = schoolLock;
    }

    public boolean isCompanyLock() {
        return companyLock;
    }

    public void setCompanyLock(boolean companyLock) {
        this.companyLock = companyLock;
    }

    public OrganizationV2 getSchool() {
        return school;
    }

    public UserProfile setSchool(OrganizationV2 school) {
        this.school = school;
        return this;
    }

    public OrganizationV2 getCompany() {
        return company;
    }

    public UserProfile setCompany(OrganizationV2 company) {
        this.company = company;
        return this;
    }

    public List<Circle> getSubscribedCircles() {
        return subscribedCirclesV2;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public Date getCanUpdateOrganizationTime() {
        return canUpdateOrganizationTime;
    }

    public Date getCanUpdateCrowdTime() {
        return canUpdateCrowdTime;
    }

    public boolean isAppealingOrganization() {
        return isAppealingOrganization;
    }

    public void setSubscribedCircles(List<Circle> subscribedCircles) {
        this.subscribedCirclesV2 = subscribedCircles;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Date getAvatarLastUpdateTime() {
        return avatarLastUpdateTime;
    }

    public void setAvatarLastUpdateTime(Date avatarLastUpdateTime) {
        this.avatarLastUpdateTime = avatarLastUpdateTime;
    }

    public Date getCanUpdateAvatarTime() {
        return canUpdateAvatarTime;
    }

    public void setCanUpdateAvatarTime(Date canUpdateAvatarTime) {
        this.canUpdateAvatarTime = canUpdateAvatarTime;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public void setNamedUser(NamedUser namedUser) {
        this.namedUser = namedUser;
    }

    public Date getCanUpdateNicknameTime() {
        return canUpdateNicknameTime;
    }

    public void setCanUpdateNicknameTime(Date canUpdateNicknameTime) {
        this.canUpdateNicknameTime = canUpdateNicknameTime;
    }

    public Date getNicknameLastUpdateTime() {
        return nicknameLastUpdateTime;
    }

    public void setNicknameLastUpdateTime(Date nicknameLastUpdateTime) {
        this.nicknameLastUpdateTime = nicknameLastUpdateTime;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
    }

    public List<Circle> getJoinedCircles() {
        return joinedCircles;
    }

    public List<Circle> getTopCircles() {
        return topCircles;
    }

    public UserProfile setTopCircles(List<Circle> topCircles) {
        this.topCircles = topCircles;
        return this;
    }

    public long getUserFansCount() {
        return userFansCount;
    }

    public long getUserFollowsCount() {
        return userFollowsCount;
    }

    public long getUserSecretsCount() {
        return userSecretsCount;
    }

    /**
     * Starts the count at 1 rather than 0. It adds the size of joinedCircles when that list is
     * non-null and non-empty, then one more when organizationV2 is set. For example, three joined
     * circles plus an organization give 1 + 3 + 1 = 5, while a null list and no organization still
     * give 1.
     */
    public int getJoinedCirclesCount() {
        int count = 1;
        if (joinedCircles != null && joinedCircles.size() > 0) {
            count += joinedCircles.size();
        }
        if (organizationV2 != null) {
            count += 1 ;
        }
        return count;
    }

    public void setJoinedCircles(List<Circle> joinedCircles) {
        this.joinedCircles = joinedCircles;
    }

    public List<Circle> getRecentCircles() {
        return recentCircles;
    }

    public void setRecentCircles(List<Circle> recentCircles) {
        this.recentCircles = recentCircles;
    }

    /**
     * The JsonProperty annotation binds the JSON key appOrganizationV2 to this method. Jackson
     * reads that value as a DumpCircle, and the OrganizationV2 returned by
     * DumpCircle.parseToOrganizationV2 replaces whatever the field held.
     */
    @Deprecated
    @JsonProperty("appOrganizationV2")
    public void setDumpOrganizationV2(DumpCircle circle) {
        organizationV2 = DumpCircle.parseToOrganizationV2(circle);
    }

    /**
     * Binds the JSON key appCrowd the same way, storing the Crowd that DumpCircle.parseToCrowd
     * builds from the DumpCircle.
     */
    @Deprecated
    @JsonProperty("appCrowd")
    public void setDumpCrowd(DumpCircle circle) {
        crowd = DumpCircle.parseToCrowd(circle);
    }

    /**
     * Converts the whole list under the JSON key subscribedCircles in one call to
     * DumpCircle.parseToCircles and replaces the stored list.
     */
    @Deprecated
    @JsonProperty("subscribedCircles")
    public void setDumpSubscribedCircles(List<DumpCircle> circles) {
        subscribedCirclesV2 = DumpCircle.parseToCircles(circles);
    }

    /**
     * Returns null for null input. Otherwise it creates a profile with the package-private
     * constructor and assigns fields directly, bypassing the setters. Nested values pass through
     * each type's own parse method, and recentCircles and isNovice keep their defaults.
     */
    public static UserProfile parseUserProfile(MobileUserProfile mobileUserProfile) {
        UserProfile userProfile = null;
        if (mobileUserProfile != null) {
            userProfile = new UserProfile();
            userProfile.name = mobileUserProfile.getName();
            userProfile.avatarUrl = mobileUserProfile.getAvatarUrl();
            userProfile.gender = Gender.parseGender(mobileUserProfile.getGender());
            userProfile.birthday = mobileUserProfile.getBirthday();
            userProfile.organizationV2 =
                    OrganizationV2.parseOrganizationV2(mobileUserProfile.getOrganizationV2());
            userProfile.school = OrganizationV2.parseOrganizationV2(mobileUserProfile.getSchool());
            userProfile.company = OrganizationV2.parseOrganizationV2(mobileUserProfile.getCompany());
            userProfile.crowd = Crowd.parseCrowd(mobileUserProfile.getCrowd());
            userProfile.description = mobileUserProfile.getDescription();
            userProfile.numFriends = mobileUserProfile.getNumFriends();
            userProfile.canUpdateCrowdTime = mobileUserProfile.getCanUpdateCrowdTime();
            userProfile.canUpdateOrganizationTime = mobileUserProfile.getCanUpdateOrganizationTime();
            // BooleanUtils.isTrue maps a null Boolean to false, so a missing appealing flag reads
            // as not appealing.
            userProfile.isAppealingOrganization = BooleanUtils.isTrue(mobileUserProfile.isAppealingOrganization());
            userProfile.subscribedCirclesV2 =
                    Circle.parseCircles(mobileUserProfile.getSubscribedCircles());
            userProfile.namedUser = NamedUser.parseNamedUser(mobileUserProfile.getNamedUser());
            userProfile.canUpdateNicknameTime = mobileUserProfile.getCanUpdateNicknameTime();
            userProfile.canUpdateAvatarTime = mobileUserProfile.getCanUpdateAvatarTime();
            userProfile.avatarLastUpdateTime = mobileUserProfile.getAvatarLastUpdateTime();
            userProfile.nicknameLastUpdateTime = mobileUserProfile.getNicknameLastUpdateTime();
            userProfile.organizationValidated = mobileUserProfile.isOrganizationValidated();
            // joinedCircles, topCircles and subscribedCirclesV2 all go through
            // Circle.parseCircles. Their contents, and whether getJoinedCirclesCount adds anything
            // for joinedCircles, depend on what that method returns.
            userProfile.joinedCircles = Circle.parseCircles(mobileUserProfile.getJoinedCircles());
            userProfile.topCircles = Circle.parseCircles(mobileUserProfile.getTopCircles());
            userProfile.userFansCount = mobileUserProfile.getUserFansCount();
            userProfile.userFollowsCount = mobileUserProfile.getUserFollowsCount();
            userProfile.userSecretsCount = mobileUserProfile.getUserSecretsCount();
            userProfile.organizationLock = mobileUserProfile.getOrganizationLock();
            userProfile.userId = mobileUserProfile.getUserId();
            userProfile.companyLock = mobileUserProfile.isCompanyLock();
            userProfile.schoolLock = mobileUserProfile.isSchoolLock();
        }
        return userProfile;
    }

}
