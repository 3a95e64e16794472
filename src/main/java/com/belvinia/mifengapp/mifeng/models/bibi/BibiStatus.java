package com.belvinia.mifengapp.mifeng.models.bibi;

/**
 * 活动状态
 */
public enum BibiStatus {
    /**
     * Only two states exist. Code that switches on this enum must handle both.
     */
    PROCESSING, //进行中
    OVER //关闭
}
