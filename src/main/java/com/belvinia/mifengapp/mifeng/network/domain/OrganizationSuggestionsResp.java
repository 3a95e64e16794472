/*
 * Holds suggested circles, a single guess, and long company and school counts. The guess is a
 * separate field from suggestions and may be null, and both counts read as 0 if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

/**
 * 推荐公司和学校的接口返回结果
 */
public class OrganizationSuggestionsResp {

    private List<MobileCircle> suggestions;
    private MobileCircle guess;
    private long companyCount;
    private long schoolCount;

    public List<MobileCircle> getSuggestions() {
        return suggestions;
    }

    public MobileCircle getGuess() {
        return guess;
    }

    public long getCompanyCount() {
        return companyCount;
    }

    public long getSchoolCount() {
        return schoolCount;
    }
}
