/*
 * Holds a flat circle record (id, name, organization type, status, join flag and a second
 * organization type field) and converts it into client models. A single record can become a Crowd
 * carrying only id and name, or an OrganizationV2 carrying id, name, type and status. The list
 * converters return an empty list for null or empty input and drop null elements. parseToCircles
 * builds a CircleCategory when mobileOrganizationType is set and an OrganizationV2 otherwise.
 * Apart from id and name, which the constructor sets, no field has a setter here.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;

import java.util.ArrayList;
import java.util.List;

public class DumpCircle {

    protected String id;
    protected String name;

    /**
     * type goes to OrganizationV2, while mobileOrganizationType goes to CircleCategory and also
     * decides between the two in parseCircle.
     */
    private OrganizationType type;
    private CircleStatus circleStatus;

    private boolean joined;
    private OrganizationType mobileOrganizationType;

    public DumpCircle() {
    }

    public DumpCircle(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OrganizationType getType() {
        return type;
    }

    public CircleStatus getCircleStatus() {
        return circleStatus;
    }

    public boolean isJoined() {
        return joined;
    }

    public OrganizationType getMobileOrganizationType() {
        return mobileOrganizationType;
    }

    /**
     * Only id and name are copied; counts, flags and status keep the Crowd defaults.
     */
    public static Crowd parseToCrowd(DumpCircle dumpCircle) {
        return (dumpCircle == null) ? null : new Crowd(dumpCircle.getId(), dumpCircle.getName());
    }

    /**
     * joined and mobileOrganizationType are not carried over to the organization.
     */
    public static OrganizationV2 parseToOrganizationV2(final DumpCircle dumpCircle) {
        if (dumpCircle == null) {
            return null;
        }
        OrganizationV2 organization = new OrganizationV2();
        organization.setId(dumpCircle.getId());
        organization.setName(dumpCircle.getName());
        organization.setType(dumpCircle.getType());
        organization.setCircleStatus(dumpCircle.getCircleStatus());
        return organization;
    }


    /**
     * Private helper shared by both list converters. It copies id, name, the joined flag and
     * mobileOrganizationType, but not type or status.
     */
    private static CircleCategory parseToCircleCategory(final DumpCircle dumpCircle) {
        if (dumpCircle == null) {
            return null;
        }
        CircleCategory circleCategory = new CircleCategory(dumpCircle.getId(), dumpCircle.getName());
        circleCategory.setJoined(dumpCircle.isJoined());
        circleCategory.setMobileOrganizationType(dumpCircle.getMobileOrganizationType());
        return circleCategory;
    }

    /**
     * Example: a list [a, null, b] yields two categories, since the null element maps to null and
     * is skipped.
     */
    public static List<CircleCategory> parseToCircleCategories(final List<DumpCircle> dumpCircles) {
        List<CircleCategory> circleCategories = new ArrayList<CircleCategory>();
        if (dumpCircles == null || dumpCircles.isEmpty()) {
            return circleCategories;
        }
        for (DumpCircle dumpCircle : dumpCircles) {
            CircleCategory circleCategory = parseToCircleCategory(dumpCircle);
            if (circleCategory != null) {
                circleCategories.add(circleCategory);
            }
        }
        return circleCategories;
    }

    /**
     * The CircleCategory result is returned as a Circle, so CircleCategory must be a Circle
     * subtype for this to compile. Example: a record with mobileOrganizationType COMPANY becomes a
     * CircleCategory, while one with it null becomes an OrganizationV2 even when type is set.
     */
    private static Circle parseCircle(final DumpCircle dumpCircle) {
        return (dumpCircle == null)
                ? null
                : (dumpCircle.getMobileOrganizationType() != null
                    ? parseToCircleCategory(dumpCircle)
                    : parseToOrganizationV2(dumpCircle));
    }

    /**
     * Same skipping as parseToCircleCategories: for [a, null, b] the null element is dropped, and
     * each kept element may be either subtype.
     */
    public static List<Circle> parseToCircles(final List<DumpCircle> dumpCircles) {
        List<Circle> circles = new ArrayList<>();
        if (dumpCircles == null || dumpCircles.isEmpty()) {
            return circles;
        }
        for (DumpCircle dumpCircle : dumpCircles) {
            Circle circle = parseCircle(dumpCircle);
            if (circle != null) {
                circles.add(circle);
            }
        }
        return circles;
    }
}
