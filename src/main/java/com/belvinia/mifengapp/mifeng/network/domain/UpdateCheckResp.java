/*
 * Wraps the app update information returned by an update check; the getter is named
 * getAppUpdateInfo while the field is named mobileAppUpdateInfo.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileAppUpdateInfo;

public class UpdateCheckResp {
    private MobileAppUpdateInfo mobileAppUpdateInfo;

    public MobileAppUpdateInfo getAppUpdateInfo() {
        return mobileAppUpdateInfo;
    }
}
