/*
 * Response event for an organization setting on a circle. It adds an authenticateNeed flag and a
 * separate msg string to the base status, and both are set after construction.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventCircleSettingOrg extends BaseRespEvent {


    public interface Listener {
        void onEvent(RespEventCircleSettingOrg eventCircleSettingOrg);
    }

    public RespEventCircleSettingOrg(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }


    /**
     * False unless setAuthenticateNeed(true) is called.
     */
    private boolean authenticateNeed;

    public boolean isAuthenticateNeed() {
        return authenticateNeed;
    }

    public void setAuthenticateNeed(boolean authenticateNeed) {
        this.authenticateNeed = authenticateNeed;
    }

    /**
     * Kept apart from the inherited errMsg; setting one does not change the other.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


}
