/*
 * Carries a SecretSurvey after a survey vote, set via setSurvey after the status-and-message
 * constructor.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;

public class RespEventSurveyVote extends BaseRespEvent {


    private SecretSurvey survey;

    public RespEventSurveyVote(int status, String message) {
        super(status, message);
    }

    public SecretSurvey getSurvey() {
        return survey;
    }

    public void setSurvey(SecretSurvey survey) {
        this.survey = survey;
    }

    /**
     * Implementers must provide both overloads. The compiler picks one by the static type of the
     * argument, so a RespEventSecretSurveyVote reaches this one.
     */
    public interface Listener{
        void onEvent(RespEventSecretSurveyVote event);
        void onEvent(RespEventSurveyVote event);
    }

}
