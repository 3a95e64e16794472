/*
 * Builds a category-kind circle from the server's MobileCircleCategory. parseCircleCategory copies
 * the fields into a new instance, and parseCircleCategories maps a whole list in order. The class
 * keeps its own joined flag and organization type and overrides the Circle accessors for them.
 * equals and hashCode fold both values into the parent's result, so two categories with the same
 * base data but different flags are not equal.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.servermodels.MobileCircleCategory;

import java.util.ArrayList;
import java.util.List;

public class CircleCategory extends Circle {
    private boolean joined;
    private OrganizationType mobileOrganizationType;


    @Override
    public CircleType getCircleType() {
        return CircleType.CIRCLE_CATEGORY;
    }

    public CircleCategory() {
    }

    public CircleCategory(String id, String name) {
        super(id, name);
    }

    @Override
    public boolean isJoined() {
        return joined;
    }

    @Override
    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    @Override
    public OrganizationType getMobileOrganizationType() {
        return mobileOrganizationType;
    }

    @Override
    public void setMobileOrganizationType(OrganizationType mobileOrganizationType) {
        this.mobileOrganizationType = mobileOrganizationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CircleCategory that = (CircleCategory) o;

        return joined == that.joined && !(mobileOrganizationType != that.mobileOrganizationType);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (joined ? 1 : 0);
        result = 31 * result + (mobileOrganizationType != null ? mobileOrganizationType.hashCode() : 0);
        return result;
    }


    /**
     * Dereferences the argument at once, so a null input throws NullPointerException. The
     * organization type is converted only when present; otherwise it stays null.
     */
    public static CircleCategory parseCircleCategory(MobileCircleCategory mobileCircle) {
        CircleCategory circle = new CircleCategory();
        circle.setId(mobileCircle.getId());
        circle.setName(mobileCircle.getName());
        circle.setJoinCount(mobileCircle.getJoinCount());
        circle.setJoined(mobileCircle.isJoined());
        circle.setMobileImage(mobileCircle.getMobileImage());
        circle.setSubscriptionCount(mobileCircle.getSubscriptionCount());
        circle.setCircleName(mobileCircle.getCircleName());
        circle.setParticipationStatus(mobileCircle.getParticipationStatus());
        if (mobileCircle.getMobileOrganizationType() != null) {
            circle.setMobileOrganizationType(OrganizationType.parseOrganizationType(mobileCircle.getMobileOrganizationType()));
        }
        return circle;
    }

    /**
     * A null input yields an empty list rather than null. Otherwise each element is converted in
     * order, so three inputs give three results in the same positions; a null element fails inside
     * parseCircleCategory.
     */
    public static List<CircleCategory> parseCircleCategories(List<MobileCircleCategory> mobileCircleCategories) {
        List<CircleCategory> circleCategories = new ArrayList<>();
        if (mobileCircleCategories != null) {

            for (MobileCircleCategory mobileCircleCategory : mobileCircleCategories) {
                circleCategories.add(CircleCategory.parseCircleCategory(mobileCircleCategory));
            }
        }
        return circleCategories;
    }

}
