/*
 * Response event that carries an optional UserExtend alongside the base status, along with a
 * Listener callback type.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;

public class RespEventFinishActivity extends BaseRespEvent {
    private UserExtend userExtend;

    public UserExtend getUserExtend() {
        return userExtend;
    }

    /**
     * Returns this for chaining, e.g. new RespEventFinishActivity(0, null).setUserExtend(ext);
     * without the call the extend stays null.
     */
    public RespEventFinishActivity setUserExtend(UserExtend userExtend) {
        this.userExtend = userExtend;
        return this;
    }

    public RespEventFinishActivity(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public interface Listener {
        void onEvent(RespEventFinishActivity eventFinishActivity);
    }

}
