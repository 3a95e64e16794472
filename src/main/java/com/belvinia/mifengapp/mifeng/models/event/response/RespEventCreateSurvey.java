/*
 * Carries only the base status code and error message, plus the Listener callback type for
 * receivers.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

/**
 * 创建调查
 */
public class RespEventCreateSurvey extends BaseRespEvent {
    public interface Listener {
        void onEvent(RespEventCreateSurvey t);
    }

    public RespEventCreateSurvey(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
