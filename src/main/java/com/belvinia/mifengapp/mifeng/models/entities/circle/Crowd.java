/*
 * Crowd is the Circle subtype whose getCircleType reports CROWD. parseCrowd builds one from a
 * server-side MobileCrowd by copying id, name, counts, image, join flag, circle name, validation
 * flag and participation status. parseList applies parseCrowd to each element of a server list, in
 * order. The MINIMAL_CLASS type info makes Jackson write a class id, so a serialized Circle can be
 * read back as a Crowd.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.belvinia.mifengapp.servermodels.MobileCrowd;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class Crowd extends Circle {

    private static final long serialVersionUID = 6216106968654670566L;

    @Override
    public CircleType getCircleType() {
        return CircleType.CROWD;
    }

    public Crowd() {
    }

    public Crowd(String id, String name) {
        super(id, name);
    }

    /**
     * Returns null for a null input. The organization type is converted only when the server value
     * is present, so a crowd without one leaves that field unset instead of failing in
     * parseOrganizationType.
     */
    public static Crowd parseCrowd(final MobileCrowd mobileCrowd) {
        if (mobileCrowd == null) {
            return null;
        }
        Crowd crowd = new Crowd(mobileCrowd.getId(), mobileCrowd.getName());
        crowd.setJoinCount(mobileCrowd.getJoinCount());
        crowd.setMobileImage(mobileCrowd.getMobileImage());
        crowd.setSubscriptionCount(mobileCrowd.getSubscriptionCount());
        crowd.setJoined(mobileCrowd.isJoined());
        crowd.setCircleName(mobileCrowd.getCircleName());
        crowd.setOrganizationValidationNeeded(mobileCrowd.isOrganizationValidationNeeded());
        crowd.setParticipationStatus(mobileCrowd.getParticipationStatus());
        if (mobileCrowd.getMobileOrganizationType() != null) {
            crowd.setMobileOrganizationType(OrganizationType.parseOrganizationType(mobileCrowd.getMobileOrganizationType()));
        }
        return crowd;
    }

    /**
     * A null element becomes a null entry in the result, because parseCrowd returns null for it. A
     * null list throws NullPointerException in the loop.
     */
    public static List<Crowd> parseList(List<MobileCrowd> mobileCrowds) {
        List<Crowd> crowdList = new ArrayList<>();
        for (MobileCrowd mobileCrowd : mobileCrowds) {
            crowdList.add(parseCrowd(mobileCrowd));
        }
        return crowdList;
    }
}
