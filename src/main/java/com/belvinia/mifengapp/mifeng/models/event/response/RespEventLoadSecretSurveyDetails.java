/*
 * Response event whose payload is a list of raw server MobileSecretSurveyOption objects. Unlike
 * SurveyResult, it passes them on without converting them into SurveyOption.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.util.ArrayList;

/**
 * 查看调查详情返回
 */
public class RespEventLoadSecretSurveyDetails extends BaseRespEvent {

    /**
     * Null until setSurveyAnalysis is called. Typed as ArrayList, so a plain List cannot be passed
     * in.
     */
    private ArrayList<MobileSecretSurveyOption> surveyAnalysis;

    public ArrayList<MobileSecretSurveyOption> getSurveyAnalysis() {
        return surveyAnalysis;
    }

    public void setSurveyAnalysis(ArrayList<MobileSecretSurveyOption> surveyAnalysis) {
        this.surveyAnalysis = surveyAnalysis;
    }

    public RespEventLoadSecretSurveyDetails(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }


    public interface Listener {
        void onEvent(RespEventLoadSecretSurveyDetails loadSecretSurveyDetails);
    }

}
