/*
 * Ways of validating organization membership, each with a display name. parse converts a server
 * list by matching constant names, in order.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileOrganizationValidationType;

import java.util.ArrayList;
import java.util.List;

public enum OrganizationValidationType {
    POSITION("地理位置认证"),
    EMAIL("邮箱认证"),
    APPEAL("人工认证");

    private String name;

    OrganizationValidationType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static List<OrganizationValidationType> parse(final List<MobileOrganizationValidationType> mobileTypes) {
        List<OrganizationValidationType> types = new ArrayList<>();
        for (MobileOrganizationValidationType mType : mobileTypes) {
            // valueOf throws IllegalArgumentException for any name not declared here, so one
            // unmatched server type makes the whole call fail. A null list throws
            // NullPointerException.
            OrganizationValidationType type = valueOf(mType.name());
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }
}
