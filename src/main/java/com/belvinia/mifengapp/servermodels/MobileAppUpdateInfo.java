package com.belvinia.mifengapp.servermodels;

/**
 * Whether a newer app version exists and where to get it.
 */
public class MobileAppUpdateInfo {

    /**
     * AppUpdateInfo.VersionState mirrors these constants by name.
     */
    public enum MobileVersionState {
        NEWEST,
        SUPPORT,
        MUST_UPDATE
    }

    private MobileVersionState versionState;

    private String newestVersion;

    private String releaseNote;

    private String downloadUrl;

    MobileAppUpdateInfo() {
    }

    public MobileVersionState getVersionState() {
        return versionState;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
