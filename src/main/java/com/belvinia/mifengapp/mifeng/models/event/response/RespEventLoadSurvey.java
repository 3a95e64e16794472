/*
 * Carries the result of loading a survey. Status and message go to the superclass, the parsed
 * survey is attached afterwards with setSurvey, and Listener receivers get the whole event.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;

public class RespEventLoadSurvey extends BaseRespEvent {

    private Survey survey; // 解析后的问卷数据
    public RespEventLoadSurvey(int status, String message) {
        super(status, message);
    }
    /**
     * Returns null until setSurvey has been called, because the constructor does not set it.
     */
    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }


    public interface Listener{
        void onEvent(RespEventLoadSurvey event);
    }

}
