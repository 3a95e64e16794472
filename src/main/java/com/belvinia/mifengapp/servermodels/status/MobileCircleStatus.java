package com.belvinia.mifengapp.servermodels.status;

/**
 * CircleStatus mirrors these constants by name.
 */
public enum MobileCircleStatus {
    NORMAL,
    LOCKED,
    SPLITED
}
