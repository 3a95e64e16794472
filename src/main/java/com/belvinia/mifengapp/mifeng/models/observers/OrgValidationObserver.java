/*
 * Sends each OrgValidationResult to the empty hook for its OrgValidationEvent, and subclasses
 * override only the hooks they need. Payloads of other types, and events other than the five
 * compared here, reach no hook.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.OrgValidationEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;

import java.util.Observable;
import java.util.Observer;

/**
 * 机构验证信息的处理
 */
public class OrgValidationObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof OrgValidationResult) {
            OrgValidationResult result = (OrgValidationResult) arg;
            // The checks run in order and stop at the first match. ADD_DOMAIN is the event that
            // reaches onSupplementDomain, and VALIDATE_CODE the one that reaches
            // onValidateEmailCode, so there the hook names differ from the event names.
            if (result.getEvent() == OrgValidationEvent.VALIDAITON_TYPES) {
                onGetValidationTypes(result);
            } else if (result.getEvent() == OrgValidationEvent.ADD_DOMAIN) {
                onSupplementDomain(result);
            } else if (result.getEvent() == OrgValidationEvent.VALIDATE_CODE) {
                onValidateEmailCode(result);
            } else if (result.getEvent() == OrgValidationEvent.VALIDATE_EMAIL) {
                onValidateEmail(result);
            } else if (result.getEvent() == OrgValidationEvent.VALIDATE_POSITION) {
                onValidatePosition(result);
            }
        }
    }

    protected void onGetValidationTypes(OrgValidationResult result) {
    }

    protected void onValidateEmailCode(OrgValidationResult result) {
    }

    protected void onValidateEmail(OrgValidationResult result) {
    }

    protected void onValidatePosition(OrgValidationResult result) {
    }

    protected void onSupplementDomain(OrgValidationResult result) {
    }
}
