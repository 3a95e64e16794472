/*
 * Fixed set of four states for a friend application: AGREE, WAITING, TIMEOUT and IGNORE.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

/**
 * 功能描述: 申请状态枚举类
 */

public enum ApplicationStatus {
    AGREE,WAITING,TIMEOUT,IGNORE
}
