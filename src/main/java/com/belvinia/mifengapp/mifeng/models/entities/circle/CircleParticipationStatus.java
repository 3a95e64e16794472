/*
 * Client-side participation states, mapped from the server enum by matching constant names.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.status.MobileCircleParticipationStatus;

public enum CircleParticipationStatus {
    CAN_JOIN,
    CAN_SUBSCRIBE,
    JOINED,
    SUBSCRIBED,
    SET;

    /**
     * valueOf throws IllegalArgumentException when the server constant has no same-named entry
     * here. A null status throws NullPointerException.
     */
    public static CircleParticipationStatus parse(final MobileCircleParticipationStatus status) {
        return valueOf(status.name());
    }
}
