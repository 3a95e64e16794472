/*
 * Holds one friend application as read-only data: the applicant's id, name, avatar, gender and
 * organisation, and the application's status. The class has no setters or constructor arguments,
 * so its fields are filled from outside it.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;

import java.io.Serializable;

/**
 * A friend application received: who sent it and where it stands.
 */
public class Applications implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private ApplicationStatus status;
    private String name;
    private String avatar;
    /**
     * Gender stays a raw String here, unlike the Gender enum used by the chat profile card.
     */
    private String gender;
    private MobileOrganizationV2 originatorOrg;
    private boolean organizationValidated;

    public String getUserId() {
        return userId;
    }

    public ApplicationStatus getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public MobileOrganizationV2 getOriginatorOrg() {
        return originatorOrg;
    }

    public boolean getOrganizationValidated() {
        return organizationValidated;
    }
}
