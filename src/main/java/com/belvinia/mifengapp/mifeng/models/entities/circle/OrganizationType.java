/*
 * Organization kinds, converted from the server enum by constant name.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileOrganizationType;

public enum OrganizationType {
    COMPANY,
    SCHOOL;

    /**
     * A null type throws NullPointerException, which is why the callers in Crowd and
     * OrganizationV2 check for null first.
     */
    static public OrganizationType parseOrganizationType(final MobileOrganizationType type) {
        return valueOf(type.name());
    }

}
