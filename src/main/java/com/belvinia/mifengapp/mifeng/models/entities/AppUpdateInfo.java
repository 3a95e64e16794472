/*
 * Holds the result of an update check: a version state plus the newest version, release note and
 * download URL strings. parseAppUpdateInfo builds one from the server model, and the setters let
 * callers change fields afterwards.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileAppUpdateInfo;

public class AppUpdateInfo{

	private VersionState versionState;
	private String newestVersion;
	private String releaseNote;
	private String downloadUrl;

	public VersionState getVersionState() {
		return versionState;
	}

	public void setVersionState(VersionState versionState) {
		this.versionState = versionState;
	}

	public String getNewestVersion() {
		return newestVersion;
	}

	public void setNewestVersion(String newestVersion) {
		this.newestVersion = newestVersion;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String toString() {
		return "AppUpdateInfo [versionState=" + versionState
				+ ", newestVersion=" + newestVersion + ", releaseNote="
				+ releaseNote + ", downloadUrl=" + downloadUrl + "]";
	}

    public enum VersionState {
        NEWEST, // 最新版本
        SUPPORT,
        MUST_UPDATE;

        public static VersionState parseVersionState(MobileAppUpdateInfo.MobileVersionState state) {
            // Matches by constant name, so this enum must keep the server enum's names. An unknown
            // name throws IllegalArgumentException, and a null state throws NullPointerException.
            return valueOf(state.name());
        }
    }

    public static AppUpdateInfo parseAppUpdateInfo(MobileAppUpdateInfo MobileAppUpdateInfo) {
        // A null server record gives null. Fields are copied one to one, and the state is
        // converted through parseVersionState.
        if (MobileAppUpdateInfo == null) {
        	return null;
        }
        
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        appUpdateInfo.versionState = VersionState.parseVersionState(MobileAppUpdateInfo.getVersionState());
        appUpdateInfo.newestVersion = MobileAppUpdateInfo.getNewestVersion();
        appUpdateInfo.releaseNote = MobileAppUpdateInfo.getReleaseNote();
        appUpdateInfo.downloadUrl = MobileAppUpdateInfo.getDownloadUrl();
        return appUpdateInfo;
	}
}
