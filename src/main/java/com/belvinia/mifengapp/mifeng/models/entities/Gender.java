package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileGender;

/**
 * Client side of MobileGender; the constants match it name for name.
 */
public enum Gender {

    MALE,
    FEMALE;

    public static Gender parseGender(MobileGender gender) {
        if (gender == null) {
            return null;
        }
        return valueOf(gender.name());
    }
}
