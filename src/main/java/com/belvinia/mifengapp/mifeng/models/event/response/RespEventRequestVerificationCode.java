/*
 * Result of a verification code request, carrying the phone number and a voice flag besides the
 * inherited status and message.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventRequestVerificationCode extends BaseRespEvent{
    private String phoneNumber;
    /**
     * Starts false, so only an explicit setVoice(true) marks the event as a voice request.
     */
    private boolean isVoice = false;

    public boolean isVoice() {
        return isVoice;
    }

    public void setVoice(boolean voice) {
        isVoice = voice;
    }

    public RespEventRequestVerificationCode(int status, String message){
        super(status, message);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stored as given, with no formatting or validation here.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public interface Listener {
        void onEvent(RespEventRequestVerificationCode event);
    }

}
