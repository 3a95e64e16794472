/*
 * Holds survey option analysis typed as a concrete ArrayList, so the setter accepts only an
 * ArrayList; it stores the caller's list reference as is.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.util.ArrayList;

/**
 * 脱白-调查
 */
public class SecretSurveyDetailResp {

    private ArrayList<MobileSecretSurveyOption> surveyAnalysis;

    public ArrayList<MobileSecretSurveyOption> getSurveyAnalysis() {
        return surveyAnalysis;
    }

    public void setSurveyAnalysis(ArrayList<MobileSecretSurveyOption> surveyAnalysis) {
        this.surveyAnalysis = surveyAnalysis;
    }
}
