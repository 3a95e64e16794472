/*
 * Abstract base for circle objects sent to clients. It holds id, name, an organization validation
 * flag, an image, join, subscription and friend counts, a participation status, a joined flag, an
 * organization type and a circle name. The Jackson type annotation writes a minimal class name
 * with each serialized circle so a reader can rebuild the matching subclass. Only id, name and the
 * validation flag come through the constructor; every other field starts at its default and is
 * filled through setters.
 */
package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;

import java.io.Serializable;

/**
 * 聚合空间基类.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public abstract class MobileCircle implements Serializable {

	private static final long serialVersionUID = 3188897879615874314L;

	private String id;

	private String name;

	private boolean organizationValidationNeeded;

    private MobileImage mobileImage;

	private long joinCount;

	//对应用户关注圈子数 (多少人关注了圈子)
	private long subscriptionCount;
	//圈子状态
	private CircleParticipationStatus participationStatus;

	private boolean joined;

	private MobileOrganizationType mobileOrganizationType;

    //好友数
	private long friendWatch;


	public CircleParticipationStatus getParticipationStatus() {
		return participationStatus;
	}

	public void setParticipationStatus(CircleParticipationStatus participationStatus) {
		this.participationStatus = participationStatus;
	}

	/**
	 * MobileCircleCategory overrides this pair and stores its own joined value, so for category
	 * objects this field stays false.
	 */
	public boolean isJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public MobileOrganizationType getMobileOrganizationType() {
		return mobileOrganizationType;
	}

	public void setMobileOrganizationType(MobileOrganizationType mobileOrganizationType) {
		this.mobileOrganizationType = mobileOrganizationType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganizationValidationNeeded(boolean organizationValidationNeeded) {
		this.organizationValidationNeeded = organizationValidationNeeded;
	}

	public long getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(long joinCount) {
		this.joinCount = joinCount;
	}

	public long getSubscriptionCount() {
		return subscriptionCount;
	}

	public void setSubscriptionCount(long subscriptionCount) {
		this.subscriptionCount = subscriptionCount;
	}

    public MobileImage getMobileImage() {
        return mobileImage;
    }

    public void setMobileImage(MobileImage mobileImage) {
        this.mobileImage = mobileImage;
    }

    /**
     * Visible only within this package; MobileCircleCategory's no-argument constructor calls it
     * implicitly.
     */
    MobileCircle() {
	}

	public MobileCircle(String id, String name, boolean organizationValidationNeeded) {
		super();
		this.id = id;
		this.name = name;
		this.organizationValidationNeeded = organizationValidationNeeded;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isOrganizationValidationNeeded() {
		return organizationValidationNeeded;
	}

	/**
	 * Lists only the id, the name and the validation flag; the counts, image and status do not
	 * appear.
	 */
	@Override
	public String toString() {
		return "MobileCircle [id=" + id + ", name=" + name + ", organizationValidationNeeded=" + organizationValidationNeeded + "]";
	}

	//圈子名称
	private String  circleName;


	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public long getFriendWatch() {
		return friendWatch;
	}

	/**
	 * Returns this so the call can be chained with other calls on the same circle.
	 */
	public MobileCircle setFriendWatch(long friendWatch) {
		this.friendWatch = friendWatch;
		return this;
	}
}
