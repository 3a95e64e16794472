/*
 * Response event for a survey result image. The constructor fills only status and message, and the
 * image string is attached later for Listener callbacks.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventMadeSurveyResult extends BaseRespEvent {
    private String imageBase64;

    public RespEventMadeSurveyResult(int status, String message) {
        super(status, message);
    }

    /**
     * Stays null until setImageBase64 runs. The string is stored and returned as given, with no
     * decoding here.
     */
    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public interface Listener{
        void onEvent(RespEventMadeSurveyResult event);
    }
}
