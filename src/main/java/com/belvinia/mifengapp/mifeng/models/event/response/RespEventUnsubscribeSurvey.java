/*
 * Reports a survey unsubscription result carrying the survey id, set after construction and read
 * by Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventUnsubscribeSurvey extends BaseRespEvent {

    private String surveyId;
    public RespEventUnsubscribeSurvey(int status, String message) {
        super(status, message);
    }

    /**
     * Null unless setSurveyId was called.
     */
    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }


    public interface Listener{
        void onEvent(RespEventUnsubscribeSurvey event);
    }
}
