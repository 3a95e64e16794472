/*
 * Models a circle the user can join or follow, and converts server MobileCircle objects into the
 * local subtypes. parseCircle picks Crowd, OrganizationV2 or CircleCategory by the server object's
 * runtime type, and parseCircles maps a list while dropping entries that convert to null. equals
 * and hashCode rest only on id, name and the validation flag, plus the exact runtime class.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.MobileCircleCategory;
import com.belvinia.mifengapp.servermodels.MobileCrowd;
import com.belvinia.mifengapp.servermodels.MobileImage;
import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MINIMAL_CLASS makes Jackson store a class-name property relative to the base type, so a Crowd or
 * OrganizationV2 held as a Circle deserializes back to its own subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class Circle implements Serializable {

    private static final long serialVersionUID = 8808020711874735732L;

    public enum CircleType {
        ORGANIZATION,
        CROWD,
        CIRCLE, // 公开圈
        CIRCLE_CATEGORY // 公开圈分类
    }

    protected String id;
    protected String name;
    protected String circleName;// 圈名称，为空时使用name
    private boolean organizationValidationNeeded;
    private boolean isTopCircle;// 是否置顶
    private OrganizationType mobileOrganizationType;
    private MobileImage mobileImage;
    private boolean joined;//自己是否已经加入
    /**
     * Starts true, unlike the other flags, which default to false.
     */
    private boolean isJoninOrFollow = true;
    private CircleParticipationStatus participationStatus;
    private long joinCount;//加入人数
    private long subscriptionCount;//关注人数

    /**
     * A base circle always reports CIRCLE; subclasses can override this to report their own kind.
     */
    public CircleType getCircleType() {
        return CircleType.CIRCLE;
    }

    /**
     * Falls back to name when circleName is null or empty. For example, circleName "" with name
     * "Chess" gives "Chess".
     */
    public String getCircleName() {
        return TextUtils.isEmpty(circleName) ? name : circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public Circle() {
    }

    /**
     * Leaves id null, so two such circles with the same name are equal under equals.
     */
    public Circle(String name) {
        id = null;
        this.name = name;
        organizationValidationNeeded = false;
    }

    public Circle(String id, String name) {
        this.id = id;
        this.name = name;
        this.organizationValidationNeeded = false;
    }

    public CircleParticipationStatus getParticipationStatus() {
        return participationStatus;
    }

    public void setParticipationStatus(CircleParticipationStatus participationStatus) {
        this.participationStatus = participationStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOrganizationValidationNeeded() {
        return organizationValidationNeeded;
    }

    public void setOrganizationValidationNeeded(boolean organizationValidationNeeded) {
        this.organizationValidationNeeded = organizationValidationNeeded;
    }

    public static Circle parseCircle(MobileCircle circle) {
        Circle c = null;
        // Null input, or a MobileCircle of any type other than the three handled below, returns
        // null.
        if (circle == null) {
        } else {
            if (circle instanceof MobileCrowd) {
                c = Crowd.parseCrowd((MobileCrowd) circle);
            } else if (circle instanceof MobileOrganizationV2) {
                c = OrganizationV2.parseOrganizationV2((MobileOrganizationV2) circle);
            } else if (circle instanceof MobileCircleCategory) {
                c = CircleCategory.parseCircleCategory((MobileCircleCategory) circle);
            }
        }
        return c;
    }

    public static List<Circle> parseCircles(List<MobileCircle> circles) {
        List<Circle> list = new ArrayList<>();
        if(circles != null && !circles.isEmpty()) {
            for(MobileCircle c : circles) {
                // Null results are filtered out, so the returned list can be shorter than the
                // input. A null or empty input gives an empty, non-null list.
                if(parseCircle(c) != null) {
                    list.add(parseCircle(c));
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a Crowd never equals an OrganizationV2 or a
        // base Circle, even with the same id and name.
        if (o == null || getClass() != o.getClass()) return false;

        Circle circle = (Circle) o;

        if (organizationValidationNeeded != circle.organizationValidationNeeded) return false;
        if (id != null ? !id.equals(circle.id) : circle.id != null) return false;
        return !(name != null ? !name.equals(circle.name) : circle.name != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal circles get equal hashes.
        // For example, a null id and name with organizationValidationNeeded true gives
        // (31*0+0)*31+1 = 1.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (organizationValidationNeeded ? 1 : 0);
        return result;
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

    public OrganizationType getMobileOrganizationType() {
        return mobileOrganizationType;
    }

    public void setMobileOrganizationType(OrganizationType mobileOrganizationType) {
        this.mobileOrganizationType = mobileOrganizationType;
    }

	public boolean isTopCircle() {
		return isTopCircle;
	}

	/**
	 * Returns this so the call can be chained after construction or parsing.
	 */
	public Circle setTopCircle(boolean isTopCircle) {
		this.isTopCircle = isTopCircle;
		return this;
	}

	public boolean isJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

    public boolean isJoninOrFollow() {
        return isJoninOrFollow;
    }

    public void setJoninOrFollow(boolean isJoninOrFollow) {
        this.isJoninOrFollow = isJoninOrFollow;
    }

    /**
     * Builds the label from the two counts, joining them with a full-width comma only when both
     * are positive. For example, joinCount 3 with subscriptionCount 0 gives the formatted 3
     * followed by 人加入, and both 0 gives an empty string.
     */
    public String getCountString() {
        StringBuffer ret = new StringBuffer();
        long joinCount = getJoinCount();
        long subscriptionCount = getSubscriptionCount();
        if (joinCount > 0) {
            ret.append(AppUtils.formatTenThousands(joinCount)).append("人加入");
            if (subscriptionCount > 0) {
                ret.append("，");
            }
        }
        if (subscriptionCount > 0) {
            ret.append(AppUtils.formatTenThousands(subscriptionCount)).append("人关注");
        }
        return ret.toString();
    }
}
