/*
 * Keeps app-wide flags and a timestamp in the public preferences, and each read has a default, so
 * a fresh install reports false or zero.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;

public class GlobalStorage {

    /**
     * Fetched when the object is built, so the facade's preferences helper must already exist.
     */
    private PreferencesHelper prefHelper = AppFacade.instance().getPreferencesHelper();

    public boolean isCreatedInstallShortCut() {
        return prefHelper.getPublic(boolean.class, "create_install_short_cut", false);
    }

    public void setCreatedInstallShortCut() {
        prefHelper.savePublic(true, "create_install_short_cut");
    }

    public boolean isPushServiceStarted() {
        return prefHelper.getPublic(Boolean.class, "push_service_started", false);
    }

    public void setPushServiceStarted(boolean pusped) {
        prefHelper.savePublic(pusped, "push_service_started");
    }

    public long getLastCheckUpdateTime() {
        return prefHelper.getPublic(long.class, "last_check_update_date", 0L);
    }

    /**
     * Stores the current epoch milliseconds; until this is first called, the getter returns 0.
     */
    public void updateLastCheckUpdateTime() {
        prefHelper.savePublic(System.currentTimeMillis(), "last_check_update_date");
    }
}
