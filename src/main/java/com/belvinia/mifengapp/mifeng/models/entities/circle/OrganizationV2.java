/*
 * OrganizationV2 is the Circle subtype reported as ORGANIZATION. On top of Circle's fields it
 * keeps an organization type, a circle status and its own validation flag, and it overrides
 * Circle's accessors for that flag. parseOrganizationV2 builds one from a server-side
 * MobileOrganizationV2, writing id and name directly to fields inherited from Circle and the rest
 * through fields and setters. parseOrganizationV2s maps a list in order. equals and hashCode
 * extend Circle's versions with the three local fields, so two objects match only when the Circle
 * part and all three fields agree.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;

import java.util.ArrayList;
import java.util.List;

public class OrganizationV2 extends Circle {

    private static final long serialVersionUID = 2985883121626143614L;

    private OrganizationType type;

    private CircleStatus circleStatus;

    /**
     * Read and written by the overridden isOrganizationValidationNeeded and
     * setOrganizationValidationNeeded. As a result, the direct write in parseOrganizationV2 and
     * any setter call reach this same field.
     */
    private boolean organizationValidationNeeded;

    @Override
    public CircleType getCircleType() {
        return CircleType.ORGANIZATION;
    }

    public OrganizationV2() {
    }

    /**
     * Only type and status are set here beyond id and name; the counts and flags keep their
     * defaults.
     */
    public OrganizationV2(String id, String name, OrganizationType type, CircleStatus circleStatus) {
        super(id, name);
        this.type = type;
        this.circleStatus = circleStatus;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    public CircleStatus getCircleStatus() {
        return circleStatus;
    }

    public void setCircleStatus(CircleStatus circleStatus) {
        this.circleStatus = circleStatus;
    }

    @Override
    public boolean isOrganizationValidationNeeded() {
        return organizationValidationNeeded;
    }

    @Override
    public void setOrganizationValidationNeeded(boolean organizationValidationNeeded) {
        this.organizationValidationNeeded = organizationValidationNeeded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an OrganizationV2 never equals an
        // object of any other class, subclasses included.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        OrganizationV2 that = (OrganizationV2) o;

        return organizationValidationNeeded == that.organizationValidationNeeded
                && type == that.type
                && circleStatus == that.circleStatus;

    }

    @Override
    public int hashCode() {
        // Starts from Circle's hash and folds in each local field with the usual factor of 31. A
        // null enum counts as 0 and the flag as 1 or 0, matching exactly the fields compared in
        // equals.
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (circleStatus != null ? circleStatus.hashCode() : 0);
        result = 31 * result + (organizationValidationNeeded ? 1 : 0);
        return result;
    }

    public static OrganizationV2 parseOrganizationV2(final MobileOrganizationV2 mobileOrganizationV2) {
        if (mobileOrganizationV2 == null) {
            return null;
        }
        OrganizationV2 organizationV2 = new OrganizationV2();
        organizationV2.id = mobileOrganizationV2.getId();
        organizationV2.name = mobileOrganizationV2.getName();
        // The type is converted only when present, so a missing server type leaves it null.
        if (mobileOrganizationV2.getType() != null) {
            organizationV2.type = OrganizationType.parseOrganizationType(mobileOrganizationV2.getType());
        }

        organizationV2.setJoinCount(mobileOrganizationV2.getJoinCount());
        organizationV2.setMobileImage(mobileOrganizationV2.getMobileImage());
        organizationV2.setSubscriptionCount(mobileOrganizationV2.getSubscriptionCount());
        organizationV2.setJoined(mobileOrganizationV2.isJoined());
        organizationV2.setCircleName(mobileOrganizationV2.getCircleName());

        // Unlike the type, the status has no null check, so a null status makes parseCircleStatus
        // throw NullPointerException.
        organizationV2.circleStatus = CircleStatus.parseCircleStatus(mobileOrganizationV2.getStatus());
        organizationV2.organizationValidationNeeded = mobileOrganizationV2.isOrganizationValidationNeeded();
        organizationV2.setParticipationStatus(mobileOrganizationV2.getParticipationStatus());
        return organizationV2;
    }

    /**
     * A null list throws NullPointerException, and a null element becomes a null entry in the
     * result.
     */
    public static List<OrganizationV2> parseOrganizationV2s(final List<MobileOrganizationV2> mobileOrganizationV2s) {
        List<OrganizationV2> organizationV2List = new ArrayList<>();
        for (MobileOrganizationV2 mobileOgr : mobileOrganizationV2s) {
            organizationV2List.add(parseOrganizationV2(mobileOgr));
        }
        return organizationV2List;
    }
}
