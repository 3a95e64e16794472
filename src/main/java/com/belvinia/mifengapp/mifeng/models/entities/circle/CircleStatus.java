/*
 * Client copy of the server circle status, converted by matching constant names.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.status.MobileCircleStatus;

public enum CircleStatus {
    NORMAL,
    LOCKED,
    SPLITED;

    /**
     * Any server name other than NORMAL, LOCKED or SPLITED makes valueOf throw
     * IllegalArgumentException.
     */
    public static CircleStatus parseCircleStatus(final MobileCircleStatus status) {
        return valueOf(status.name());
    }
}
