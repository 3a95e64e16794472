package com.belvinia.mifengapp.servermodels.status;

/**
 * CircleParticipationStatus mirrors these constants by name.
 */
public enum MobileCircleParticipationStatus {
    CAN_JOIN,
    CAN_SUBSCRIBE,
    JOINED,
    SUBSCRIBED,
    SET
}
