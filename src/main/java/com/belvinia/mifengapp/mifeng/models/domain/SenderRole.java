/*
 * Roles a message sender can have: circle owner, anonymous, or named.
 */
package com.belvinia.mifengapp.mifeng.models.domain;

public enum SenderRole {

    /**
     * 圈主
     */
    GROUP_OWNER,

    /**
     * 匿名用户
     */
    ANONYMOUS_USER,

    /**
     * 实名用户
     */
    NAMED_USER
}
