/*
 * Holds one group chat as a mobile client sees it: the group's profile, its entry rules (password,
 * gender limit, circle limit, validation question), its counts, and the viewing user's membership,
 * warning and ban state. Most profile fields are fixed by the long constructor. Setters exist only
 * for the fields that can change later, such as member count, notification flag, status, user,
 * circle, block and validation flags. The warning, bar, name-check and ban fields are set only
 * through setters, and toString leaves them out.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.servermodels.status.GroupChatBanType;

import java.io.Serializable;
import java.util.Date;

public class MobileGroupChat extends MobileChat implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5797623172594060897L;

    /**
     * No constructor sets this or the next three fields, so they stay null or false until their
     * setters run.
     */
    private String warningMessage;
    private boolean showBar;
    boolean nameIllegal;
    boolean isChecking;
    
    String name;
    String description;
    String icon;
    String password;
    String passwordHint;

    boolean needPassword;

    boolean isOwner;

    int memberCount;
    int capacity;

    /**
     * Boxed so that null can be told apart from false; getNotifyNewMessage hands back the boxed
     * value, including null.
     */
    Boolean notifyNewMessage;

    MobileGroupMemberStatus status;

    MobileScopedUser user;

    int memberFromCircleCount;

    boolean isOwnerFromCircle;

    boolean isNewGroupChat;

    Date creationTime;

    /**
     * Deprecated, but the long constructor and setOrganization still write it and toString still
     * prints it.
     */
    @Deprecated
    MobileOrganization organization;

    int todayMsgCount;

    MobileGender limitedGender;

    boolean allBlocked;

    boolean validationNeeded;

    /**
     * Like the other package-private fields, code in this package can write it directly as well as
     * through its setter.
     */
    String validationQuestion;
/*
 * group chat warning message
 */
    public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public boolean isShowBar() {
    	return showBar;
    }
	public void setShowBar(boolean showBar) {
		this.showBar = showBar;
	}
	
	public boolean isNameIllegal() {
    	return nameIllegal;
    }
    public void setNameIllegal(boolean nameIllegal) {
		this.nameIllegal = nameIllegal;
	}
	
	public boolean isChecking() {
    	return isChecking;
    }
    public void setChecking(boolean isChecking) {
		this.isChecking = isChecking;
	}

	/**
	 * Written only through setGroupChatBanType and setGroupBanCancelTime; no constructor sets
	 * these two fields.
	 */
	private GroupChatBanType groupChatBanType;
	/*
	 * group ban cancel time
	 */
	private Date groupBanCancelTime;
	
	public GroupChatBanType getGroupChatBanType() {
		return groupChatBanType;
	}
	public void setGroupChatBanType(GroupChatBanType groupChatBanType) {
		this.groupChatBanType = groupChatBanType;
	}
	
    public Date getGroupBanCancelTime() {
		return groupBanCancelTime;
	}
	public void setGroupBanCancelTime(Date groupBanCancelTime) {
		this.groupBanCancelTime = groupBanCancelTime;
	}

	MobileCircle circle;

    /**
     * Has no setter; its value is fixed in the long constructor and stays false for instances
     * built any other way.
     */
    @Deprecated
    boolean organizationLimited;

    boolean circleLimited;

    /**
     * Package-private no-arg constructor; every field keeps its default of null, false or 0.
     */
    MobileGroupChat() {
    }

    /**
     * Sets only the id in the parent; every other field keeps its default.
     */
    public MobileGroupChat(String id) {
        super(id);
    }

    public MobileGroupChat(String id, String name, String description, String icon, String password,
                           String passwordHint, boolean needPassword, boolean isOwner, int memberCount, int capacity,
                           Boolean notifyNewMessage, MobileGroupMemberStatus status, MobileScopedUser user, int memberFromCircleCount,
                           boolean isOwnerFromCircle, boolean isNewGroupChat, Date creationTime, MobileOrganization organization,
                           MobileCircle circle, int todayMsgCount, MobileGender limitedGender, boolean circleLimited,
                           boolean allBlocked, boolean validationNeeded, String validationQuestion) {
        // The id goes to the parent chat; every other argument is copied into this class's fields
        // as given.
        super(id);
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.password = password;
        this.passwordHint = passwordHint;
        this.needPassword = needPassword;
        this.isOwner = isOwner;
        this.memberCount = memberCount;
        this.capacity = capacity;
        this.notifyNewMessage = notifyNewMessage;
        this.status = status;
        this.user = user;
        this.memberFromCircleCount = memberFromCircleCount;
        this.isOwnerFromCircle = isOwnerFromCircle;
        this.isNewGroupChat = isNewGroupChat;
        this.creationTime = creationTime;
        this.organization = organization;
        this.todayMsgCount = todayMsgCount;
        this.limitedGender = limitedGender;
        this.allBlocked = allBlocked;
        this.validationNeeded = validationNeeded;
        this.validationQuestion = validationQuestion;
        // Uses circleLimited only when an organization is present. For example, organization null
        // with circleLimited true gives false, and a non-null organization with circleLimited true
        // gives true.
        this.organizationLimited = organization == null ? false : circleLimited;
        this.circleLimited = circleLimited;
        this.circle = circle;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Nothing checks the new count against capacity or against a floor of zero.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getCapacity() {
        return capacity;
    }

    public Boolean getNotifyNewMessage() {
        return notifyNewMessage;
    }

    public void setNotifyNewMessage(Boolean notifyNewMessage) {
        this.notifyNewMessage = notifyNewMessage;
    }

    public MobileGroupMemberStatus getStatus() {
        return status;
    }

    public MobileScopedUser getUser() {
        return user;
    }

    public void setUser(MobileScopedUser user) {
        this.user = user;
    }

    public void setStatus(MobileGroupMemberStatus status) {
        this.status = status;
    }

    public int getMemberFromCircleCount() {
        return memberFromCircleCount;
    }

    public boolean isOwnerFromCircle() {
        return isOwnerFromCircle;
    }

    public boolean isNewGroupChat() {
        return isNewGroupChat;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public MobileOrganization getOrganization() {
        return organization;
    }

    public void setOrganization(MobileOrganization organization) {
        this.organization = organization;
    }

    public int getTodayMsgCount() {
        return todayMsgCount;
    }

    public void setTodayMsgCount(int todayMsgCount) {
        this.todayMsgCount = todayMsgCount;
    }

    public MobileGender getLimitedGender() {
        return limitedGender;
    }

    public void setLimitedGender(MobileGender limitedGender) {
        this.limitedGender = limitedGender;
    }

    /**
     * Returns the value derived from organization and circleLimited at construction; a later
     * setOrganization call does not change it.
     */
    public boolean isOrganizationLimited() {
        return organizationLimited;
    }

    public boolean isAllBlocked() {
        return allBlocked;
    }

    public void setAllBlocked(boolean allBlocked) {
        this.allBlocked = allBlocked;
    }

    public boolean validationNeeded() {
        return validationNeeded;
    }

    public void setValidationNeeded(boolean validationNeeded) {
        this.validationNeeded = validationNeeded;
    }

    public String getValidationQuestion() {
        return validationQuestion;
    }

    public void setValidationQuestionn(String validationQuestion) {
        this.validationQuestion = validationQuestion;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public void setCircle(MobileCircle circle) {
        this.circle = circle;
    }

    public boolean isCircleLimited() {
        return circleLimited;
    }

    /**
     * Prints password and passwordHint as stored, and ends with the parent's toString inside the
     * brackets.
     */
    @Override
    public String toString() {
        return "MobileGroupChat [name=" + name + ", description=" + description + ", icon=" + icon + ", password="
                + password + ", passwordHint=" + passwordHint + ", status=" + status + ", needPassword=" + needPassword
                + ", isOwner=" + isOwner + ", memberCount=" + memberCount + ", capacity=" + capacity
                + ", notifyNewMessage=" + notifyNewMessage + ", user=" + user + ", memberFromCircleCount="
                + memberFromCircleCount + ", isOwnerFromCircle=" + isOwnerFromCircle + ", isNewGroupChat="
                + isNewGroupChat + ", creationTime=" + creationTime + ", organization=" + organization
                + ", todayMsgCount=" + todayMsgCount + ", limitedGender=" + limitedGender + ", organizationLimited="
                + organizationLimited + ", allBlocked=" + allBlocked + ", validationNeeded=" + validationNeeded
                + ", validationQuestion=" + validationQuestion + ", circle=" + circle + ", circleLimited="
                + circleLimited + ", super=" + super.toString() + "]";
    }

}
