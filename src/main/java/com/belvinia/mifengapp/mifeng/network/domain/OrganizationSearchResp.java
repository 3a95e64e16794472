/*
 * Wraps the list of MobileCircle matches for a keyword search; the list is null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

/**
 * 根据关键词查找公司的接口返回结果
 */
public class OrganizationSearchResp {

    private List<MobileCircle> organizations;

    public List<MobileCircle> getOrganizations() {
        return organizations;
    }
}
