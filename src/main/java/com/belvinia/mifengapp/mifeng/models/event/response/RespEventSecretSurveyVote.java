/*
 * Wraps a SecretSurvey after a vote, attached via setSecretSurvey after construction and passed to
 * Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;

public class RespEventSecretSurveyVote extends BaseRespEvent {

    /**
     * Null until setSecretSurvey runs. RespEventSurveyVote.Listener also declares an onEvent for
     * this type, so its implementers must handle it too.
     */
    private SecretSurvey secret_survey;

    public RespEventSecretSurveyVote(int status, String message) {
        super(status, message);
    }

    public SecretSurvey getSecretSurvey() {
        return secret_survey;
    }

    public void setSecretSurvey(SecretSurvey secret_survey) {
        this.secret_survey = secret_survey;
    }

    public interface Listener{
        void onEvent(RespEventSecretSurveyVote event);
    }
}
