/*
 * Pairs each organisation validation step with a request path and a key; VALIDAITON_TYPES,
 * VALIDATE_POSITION, VALIDATE_EMAIL and VALIDATE_CODE share one path and differ only by key, while
 * ADD_DOMAIN has its own.
 */
package com.belvinia.mifengapp.mifeng.models;

/**
 * 机构验证事件
 *
 */
public enum OrgValidationEvent {
    VALIDAITON_TYPES("organization/validation", "validationTypes"),
    ADD_DOMAIN("organization/validation/email-domain-application", "addDomain"),
    VALIDATE_POSITION("organization/validation", "position"),
    VALIDATE_EMAIL("organization/validation", "email"),
    VALIDATE_CODE("organization/validation", "email_code");


    private String cmd;
    private String key;

    private OrgValidationEvent(String cmd, String key) {
        this.cmd = cmd;
        this.key = key;
    }


    public String getCmd() {
        return cmd;
    }

    public String getKey() {
        return key;
    }
}
