/*
 * Turns a server reason that blocks commenting into an int code drawn from the constants below.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.servermodels.MobileCanNotCommentReason;

public class CanCommentReason {
    public static final int CAN_COMMENT = 200;
    public static final int UNKNOWN = -1;
    public static final int NOT_IN_CIRCLE = 0;
    public static final int BLOCKED_BY_SECRET_AUTHOR = 1;

    public static int parseCanNotCommentReason(MobileCanNotCommentReason mobileCanNotCommentReason) {
        // Null means no reason was given, so the result is CAN_COMMENT (200). A reason not matched
        // below gives UNKNOWN (-1).
        if (mobileCanNotCommentReason == null) {
            return CAN_COMMENT;
        }
        switch (mobileCanNotCommentReason) {
            case NOT_IN_CIRCLE:
                return NOT_IN_CIRCLE;
            case BLOCKED_BY_SECRET_AUTHOR:
                return BLOCKED_BY_SECRET_AUTHOR;
            default:
                return UNKNOWN;
        }
    }
}
