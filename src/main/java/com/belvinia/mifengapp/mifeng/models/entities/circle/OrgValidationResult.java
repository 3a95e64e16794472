/*
 * Response that adds an OrgValidationEvent to the code and message passed up to BaseResponse. The
 * event is set once in the constructor and has no setter.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.mifeng.models.OrgValidationEvent;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

public class OrgValidationResult extends BaseResponse {

    private OrgValidationEvent event;

    public OrgValidationResult(final int code, final String message, final OrgValidationEvent event) {
        super(code, message);
        this.event = event;
    }

    public OrgValidationEvent getEvent() {
        return event;
    }
}
