/*
 * Response event that adds a boolean isCreateGroup result to the base status. It defaults to false
 * until setCreateGroup is called.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

/**
 * 判断有无权限开群
 */
public class RespEventIsCreateGroup extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventIsCreateGroup object);
    }

    public RespEventIsCreateGroup(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    private boolean isCreateGroup;


    public boolean isCreateGroup() {
        return isCreateGroup;
    }

    /**
     * Returns this, e.g. new RespEventIsCreateGroup(0, null).setCreateGroup(true).
     */
    public RespEventIsCreateGroup setCreateGroup(boolean createGroup) {
        isCreateGroup = createGroup;
        return this;
    }
}
