/*
 * Response event for a device verification-code request. Along with the base status, it returns a
 * phone number, a pass string and a type string. All three stay null until their setters are
 * called.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventDeviceRequestVerificationCode extends BaseRespEvent {


    public interface Listener {
        void onEvent(RespEventDeviceRequestVerificationCode respTDeviceRequestVerificationCode);
    }

    public RespEventDeviceRequestVerificationCode(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * The field is spelled Type, but its accessors are getType and setType. setType can assign it
     * without this. because the parameter name type differs in case.
     */
    private String Type;


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
