/*
 * Holds a user's profile: name, avatar, organizations, crowd, circle lists, time limits for edits,
 * counters and lock flags. Most fields are set only by the two public constructors and have no
 * setter. userId, birthday, the fan count and the three locks are the only fields that can be
 * written afterwards. Boxed Boolean fields may be null; isOrganizationValidated maps null to
 * false, but getCanModifyCrowd and isAppealingOrganization return null as is.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;
import java.util.List;

public class MobileUserProfile {
	private String name;
	private String avatarUrl;
	private MobileGender gender;
	/**
	 * Set only by the deprecated constructor; the full constructor leaves it null.
	 */
	@Deprecated
	private MobileOrganization organization;
	private String description;
	private String birthday;
	private int numFriends;
	/**
	 * Boxed, so it may be null, and the getter returns null unchanged.
	 */
	@Deprecated
	private Boolean canModifyCrowd;
	/**
	 * The Date limits are set only by the full constructor; no setters exist for them.
	 */
	private Date canUpdateOrganizationTime;
	private Date canUpdateCrowdTime;
	/**
	 * Deprecated, yet the full constructor still fills it.
	 */
	@Deprecated
	private List<MobileCircleCategory> circleCategories;
	private List<MobileCircle> subscribedCircles;
	private List<MobileCircle> joinedCircles;
	private Date canUpdateNicknameTime;
	private Date nicknameLastUpdateTime;
	private Date canUpdateAvatarTime;
	private Date avatarLastUpdateTime;
	/**
	 * The full constructor autoboxes a primitive, so it is never null there; after the other
	 * constructors it is null.
	 */
	private Boolean isAppealingOrganization;
	private MobileNamedUser namedUser;
	private MobileOrganizationV2 organizationV2;
	private MobileOrganizationV2 school;
	private MobileOrganizationV2 company;
	private MobileCrowd crowd;
	private List<MobileCircle> topCircles;

	/**
	 * Boxed; isOrganizationValidated turns null into false.
	 */
	private Boolean organizationValidated;

	/**
	 * No constructor or setter here writes the secrets or follows counts, so they stay 0 after
	 * construction.
	 */
	private long userSecretsCount;
	private long userFollowsCount; //关注数
	private long userFansCount;  // 粉丝数

	/**
	 * The three lock flags default to false and are not printed by toString.
	 */
	private boolean organizationLock; //组织是否被锁
	private boolean schoolLock; // 学校是否被锁
	private boolean companyLock; //公司是否被锁

	/**
	 * Set only through setUserId; no constructor assigns it.
	 */
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean getOrganizationLock() {
		return organizationLock;
	}

	public void setOrganizationLock(boolean organizationLock) {
		this.organizationLock = organizationLock;
	}

	/**
	 * Package-private; every field keeps its default of null, 0 or false.
	 */
	MobileUserProfile() {
	}
	
	/**
	 * Fills only five fields; isOrganizationValidated then returns false and
	 * isAppealingOrganization returns null.
	 */
	@Deprecated
	public MobileUserProfile(String name, String avatarUrl, MobileGender gender,
			MobileOrganization organization, String description) {
		super();
		this.name = name;
		this.avatarUrl = avatarUrl;
		this.gender = gender;
		this.organization = organization;
		this.description = description;
	}

	/**
	 * The list arguments are stored by reference, so later changes to those lists show through the
	 * getters. organization, userId, the counters and the locks are not set here.
	 */
	public MobileUserProfile(String name, String avatarUrl, MobileGender gender,
	                         String birthday, String description, MobileOrganizationV2 organizationV2,
	                         MobileOrganizationV2 school,MobileOrganizationV2 company,
	                         MobileCrowd crowd, int numFriends, Boolean canModifyCrowd,
	                         Date canUpdateOrganizationTime, Date canUpdateCrowdTime,
	                         List<MobileCircleCategory> circleCategories,
	                         List<MobileCircle> subscribedCircles, List<MobileCircle> joinedCircles,
	                         List<MobileCircle> topCircles, MobileNamedUser namedUser,
	                         Date canUpdateNicknameTime, Date nicknameLastUpdateTime,
	                         Date canUpdateAvatarTime, Date avatarLastUpdateTime,
	                         boolean appealingOrganization, boolean validated) {
		super();
		this.name = name;
		this.avatarUrl = avatarUrl;
		this.gender = gender;
		this.birthday = birthday;
		this.description = description;
		this.organizationV2 = organizationV2;
		this.school = school;
		this.company = company;
		this.crowd = crowd;
		this.numFriends = numFriends;
		this.canModifyCrowd = canModifyCrowd;
		this.canUpdateOrganizationTime = canUpdateOrganizationTime;
		this.canUpdateCrowdTime = canUpdateCrowdTime;
		this.circleCategories = circleCategories;
		this.subscribedCircles = subscribedCircles;
		this.joinedCircles = joinedCircles;
		this.topCircles = topCircles;
		this.namedUser = namedUser;
		this.canUpdateNicknameTime = canUpdateNicknameTime;
		this.nicknameLastUpdateTime = nicknameLastUpdateTime;
		this.canUpdateAvatarTime = canUpdateAvatarTime;
		this.avatarLastUpdateTime = avatarLastUpdateTime;
		this.isAppealingOrganization = appealingOrganization;
		this.organizationValidated = validated;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public MobileGender getGender() {
		return gender;
	}

	public MobileOrganization getOrganization() {
		return organization;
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

	public MobileCrowd getCrowd() {
		return crowd;
	}

	public int getNumFriends() {
		return numFriends;
	}
	
	public MobileOrganizationV2 getOrganizationV2() {
		return organizationV2;
	}

	public MobileOrganizationV2 getSchool() {
		return school;
	}

	public MobileOrganizationV2 getCompany() {
		return company;
	}

	public Boolean getCanModifyCrowd() {
		return canModifyCrowd;
	}

	public Date getCanUpdateOrganizationTime() {
		return canUpdateOrganizationTime;
	}

	public Date getCanUpdateCrowdTime() {
		return canUpdateCrowdTime;
	}

	public List<MobileCircleCategory> getCircleCategories() {
		return circleCategories;
	}

	public List<MobileCircle> getSubscribedCircles() {
		return subscribedCircles;
	}

	public List<MobileCircle> getJoinedCircles() {
		return joinedCircles;
	}

	public List<MobileCircle> getTopCircles() {
		return topCircles;
	}

	public MobileNamedUser getNamedUser() { return namedUser; }

	public Date getCanUpdateNicknameTime() {
		return canUpdateNicknameTime;
	}

	public Date getNicknameLastUpdateTime() {
		return nicknameLastUpdateTime;
	}
	
	public Date getCanUpdateAvatarTime() {
		return canUpdateAvatarTime;
	}

	public Date getAvatarLastUpdateTime() {
		return avatarLastUpdateTime;
	}

	/**
	 * Returns a Boolean that can be null, so unboxing it in a condition can throw
	 * NullPointerException.
	 */
	public Boolean isAppealingOrganization() {
		return isAppealingOrganization;
	}

	/**
	 * Boolean.TRUE.equals returns false for both null and FALSE.
	 */
	public boolean isOrganizationValidated() {
		return Boolean.TRUE.equals(organizationValidated);
	}

	public long getUserSecretsCount() {
		return userSecretsCount;
	}

	public long getUserFollowsCount() {
		return userFollowsCount;
	}

	public long getUserFansCount() {
		return userFansCount;
	}

	/**
	 * Takes an int that widens to the long field, so counts above Integer.MAX_VALUE cannot be set
	 * through it.
	 */
	public void setUserFansCount(int fansCount) {
		userFansCount = fansCount;
	}

	public boolean isSchoolLock(){
		return schoolLock;
	}

	public void setSchoolLock(boolean schoolLock){
		this.schoolLock = schoolLock;
	}

	public boolean isCompanyLock(){
		return companyLock;
	}

	public void setCompanyLock(boolean companyLock){
		this.companyLock=companyLock;
	}

	/**
	 * Leaves out school, company, topCircles, the counters, the locks and userId.
	 */
	@Override
	public String toString() {
		return "MobileUserProfile [name=" + name + ", avatarUrl=" + avatarUrl
				+ ", gender=" + gender + ", birthday" + birthday
				+ ", organization=" + organization
				+ ", organizationV2=" + organizationV2
				+ ", crowd=" + crowd + ", description="
				+ description + ", numFriends=" + numFriends
				+ ", canModifyCrowd=" + canModifyCrowd
				+ ", canUpdateOrganizationTime=" + canUpdateOrganizationTime
				+ ", canUpdateCrowdTime=" + canUpdateCrowdTime
				+ ", circleCategories=" + circleCategories
				+ ", subscribedCircles=" + subscribedCircles
				+ ", joinedCircles=" + joinedCircles
				+ ", isAppealingOrganization=" + isAppealingOrganization
				+ ", namedUser=" + namedUser
				+ ", canUpdateNicknameTime=" + canUpdateNicknameTime
				+ ", nicknameLastUpdateTime=" + nicknameLastUpdateTime
				+ ", canUpdateAvatarTime=" + canUpdateAvatarTime
				+ ", avatarLastUpdateTime=" + avatarLastUpdateTime
				+ ", organizationValidated=" + organizationValidated + "]";
	}

}
