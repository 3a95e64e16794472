/*
 * Wraps a single MobileSurvey, read-only here and null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSurvey;

/**
 * Survey结构体
 */
public class SurveyDetailResp {

    private MobileSurvey survey;

    public MobileSurvey getSurvey() {
        return survey;
    }
}
