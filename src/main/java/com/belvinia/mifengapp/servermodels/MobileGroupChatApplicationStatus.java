/*
 * Lists the three states a group chat application can be in: processing, approved and rejected.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileGroupChatApplicationStatus {
    PROCESSING, APPROVED, REJECTED
}
