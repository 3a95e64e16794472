/*
 * Wraps a MobileSecretSurvey that is stored in a field named secret but read through
 * getSecretSurvey.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;

/**
 * 选项投票
 */
public class SecretSurveyVoteResp {

    private MobileSecretSurvey secret;

    public MobileSecretSurvey getSecretSurvey() {
        return secret;
    }
}
