package com.belvinia.mifengapp.mifeng.models.entities;

/**
 * POLL stays declared though deprecated; removing it would make valueOf("POLL") throw.
 */
public enum NotificationType {
    SECRET,
    @Deprecated POLL,
    SURVEY,
    CIRCLE_CHANGE
}
