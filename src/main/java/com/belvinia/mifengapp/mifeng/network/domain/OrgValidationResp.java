/*
 * Holds the available validation types and a list of email domain strings; both lists are
 * read-only here and null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileOrganizationValidationType;

import java.util.List;

/*
认证用户的身份->公司/学校
 */
public class OrgValidationResp {

    private List<MobileOrganizationValidationType> validationTypes;
    private List<String> emailDomains;

    public List<MobileOrganizationValidationType> getValidationTypes() {
        return validationTypes;
    }

    public List<String> getEmailDomains() {
        return emailDomains;
    }
}
