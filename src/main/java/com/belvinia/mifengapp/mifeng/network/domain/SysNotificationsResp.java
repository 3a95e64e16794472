/*
 * Holds the list of system notifications returned by the server, exposed through one getter and no
 * setter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSysNotification;

import java.util.List;

/**
 * 系统通知
 */

public class SysNotificationsResp {
    private List<MobileSysNotification> sysNotifications;

    /**
     * May be null when the response carried no list, since the field has no initializer.
     */
    public List<MobileSysNotification> getSysNotifications() {
        return sysNotifications;
    }
}
