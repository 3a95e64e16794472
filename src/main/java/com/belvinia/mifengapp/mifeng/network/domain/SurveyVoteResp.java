/*
 * Response to a vote, carrying the survey with its updated vote content through a single getter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;

/**
 * 投票返回 ，返回更新的投票内容
 */
public class SurveyVoteResp {

    private MobileSecretSurvey survey;

    public MobileSecretSurvey getSurvey() {
        return survey;
    }
}
