/*
 * Reasons the server gives for why a user may not comment.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileCanNotCommentReason {
    NOT_IN_CIRCLE, // 不在圈内
    BLOCKED_BY_SECRET_AUTHOR, // 粉丝已被账号屏蔽
}
