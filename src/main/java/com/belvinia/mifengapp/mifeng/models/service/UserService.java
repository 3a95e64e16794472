/*
 * Holds the signed-in user's identity and settings, cached in memory and saved through
 * PreferencesHelper: user info under the public key "app_user_info" and settings under the private
 * key "user_settings". The getters load from preferences on first use, and the persistent methods
 * write the caches back. Each time user info is stored or loaded with a cookie, the file helper's
 * private cache path is set to the user's phone number. logoutAndClean undoes all of this and
 * finishes every activity tracked by ActivityService. The circle and role checks read the cached
 * profile.
 */
package com.belvinia.mifengapp.mifeng.models.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.IProguardKeeper;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushSetting;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.qualeto.common.json.JacksonMapper;

import java.net.HttpCookie;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserService {
	private static final Logger LOG = LoggerFactory
			.getLogger(UserService.class);

	/**
	 * A null value means nothing has been loaded yet, and getAppUserInfo reads from preferences in
	 * that case.
	 */
	private AppUserInfo cacheUserInfo;

	private UserSettings cacheUserSettings;

	/**
	 * These are fetched from AppFacade when the service is constructed, so AppFacade must already
	 * provide them.
	 */
	private FileHelper fileHelper = AppFacade.instance().getFileHelper();
	private PreferencesHelper prefHelper = AppFacade.instance().getPreferencesHelper();
	private ActivityService activityService = AppFacade.instance().getActivityService();

	public void logoutAndClean() {
		fileHelper.setPrivateCachePath(null);
		AppFacade.instance().getCommonStorage().setRelogin(true);

		prefHelper.removePublic("app_user_info");

		prefHelper.removePublic("lock_password");
		// Clearing both caches makes the next getter read from preferences instead of returning
		// the previous user.
		cacheUserInfo = null;
		cacheUserSettings = null;

		NotificationHelper.cancelAllNotification();

		HandlerRegistry.getInstance().clearInstance();

		prefHelper.clean();

		// Finishing the activities comes last, so no screen keeps running once the session state
		// has been cleared.
		activityService.finishAll();
	}

	public void persistentUserInfo(AppUserInfo user) {
		fileHelper.setPrivateCachePath(user.getPhoneNumber());
		prefHelper.savePublic(user, "app_user_info");
		cacheUserInfo = user;
	}

	/**
	 * cacheUserInfo must be non-null here; call getAppUserInfo or the one-argument overload first.
	 */
	public void persistentUserInfo() {
		fileHelper.setPrivateCachePath(cacheUserInfo.getPhoneNumber());
		prefHelper.savePublic(cacheUserInfo, "app_user_info");
	}

	public void persistentUserSettings() {
		prefHelper.savePrivate(cacheUserSettings, "user_settings");
	}

	/**
	 * For each PushSetting whose param() field is present in the response, reads it as a boolean
	 * and saves it under key(). Missing fields leave the stored value as it was. A parse failure
	 * is logged and the loop goes on to the next setting.
	 */
	public void persistentPushSettings(JsonNode response) {
		PushSetting[] settings = PushSetting.values();
		for (PushSetting push : settings) {
			if (response.has(push.param())) {
				try {
					prefHelper.savePrivate(AppFacade.instance().getJacksonMapper()
							.readField(response, boolean.class, push.param()), push.key());
				} catch (JacksonMapper.JsonParseException jpe) {
					LOG.warn(jpe.toString(), jpe);
				}
			}
		}
	}

	/**
	 * getCookie yields a value only if the stored cookie string contains an "id" cookie, so any
	 * other session string counts as not authenticated.
	 */
	public boolean isAuthenticated() {
		AppUserInfo info = getAppUserInfo();
		return info != null && info.getCookie() != null;
	}

	public OrganizationV2 getMyOrganizationV2() {
		OrganizationV2 organizationV2 = getUserSettings().getProfile()
				.getAppOrganizationV2();

		// An organization object without an id is treated as having no organization.
		if (organizationV2 != null && organizationV2.getId() == null) {
			return null;
		}
		return organizationV2;
	}

	/**
	 * Serialized as a whole into private preferences by persistentUserSettings and read back by
	 * getUserSettings.
	 */
	public static class UserSettings implements IProguardKeeper {

		private boolean genderSetted;
		private boolean friendApplicationEnabled;
		private boolean nearbyEnabled;
		private boolean transientImageReadEnabled = true;
		private UserProfile profile;
		private UserExtend userExtend;

		private UserPrivilege privilege;

		private long companyCount;

		private long schoolCount;

		public UserSettings() {
		}

		public boolean isFriendApplicationEnabled() {
			return friendApplicationEnabled;
		}

		public void setFriendApplicationEnabled(boolean friendApplicationEnabled) {
			this.friendApplicationEnabled = friendApplicationEnabled;
		}

		public boolean isNearbyEnabled() {
			return nearbyEnabled;
		}

		public void setNearbyEnabled(boolean nearbyEnabled) {
			this.nearbyEnabled = nearbyEnabled;
		}

		public boolean isGenderSetted() {
			// Once true it stays true; while false it is recomputed from whether the profile has a
			// gender, and getProfile creates an empty profile if none exists.
			genderSetted = genderSetted ? genderSetted : getProfile().getGender() != null;
			return genderSetted;
		}

		public void setGenderSetted(boolean genderSetted) {
			this.genderSetted = genderSetted;
		}

		public boolean isTransientImageReadEnabled() {
			return transientImageReadEnabled;
		}

		public UserProfile getProfile() {
			// Creating an empty profile on demand means callers such as getMyOrganizationV2 never
			// dereference null here.
			if (profile == null) {
				profile = new UserProfile(null, null);
			}
			return profile;
		}

		public UserExtend getUserExtend() {
			if (userExtend == null) {
				userExtend = new UserExtend();
			}
			return userExtend;
		}

		@SuppressWarnings("UnusedDeclaration")
		public UserSettings setUserExtend(UserExtend userExtend) {
			this.userExtend = userExtend;
			return this;
		}

		/**
		 * The organization lives inside the profile rather than in a field of its own.
		 */
		public void setOrganizationV2(OrganizationV2 organizationV2) {
			getProfile().setAppOrganizationV2(organizationV2);
		}

		public void setTransientImageReadEnabled(
				boolean transientImageReadEnabled) {
			this.transientImageReadEnabled = transientImageReadEnabled;
		}

		public void setProfile(UserProfile profile) {
			this.profile = profile;
		}

		public UserPrivilege getPrivilege() {
			return privilege;
		}

		public void setPrivilege(UserPrivilege privilege) {
			this.privilege = privilege;
		}

		public long getCompanyCount() {
			return companyCount;
		}

		public void setCompanyCount(long companyCount) {
			this.companyCount = companyCount;
		}

		public long getSchoolCount() {
			return schoolCount;
		}

		public void setSchoolCount(long schoolCount) {
			this.schoolCount = schoolCount;
		}
	}

	/**
	 * A load is attempted only while the cache is null, but the private cache path is reset on
	 * every call that finds a cookie.
	 */
	public AppUserInfo getAppUserInfo() {
		if (cacheUserInfo == null) {
			cacheUserInfo = prefHelper.getPublic(AppUserInfo.class, "app_user_info", null);
		}
		if (cacheUserInfo != null && cacheUserInfo.getCookie() != null) {
			fileHelper.setPrivateCachePath(cacheUserInfo.getPhoneNumber());
		}
		return cacheUserInfo;
	}

	public SenderRole getAvailableSenderRole() {
		// With no saved role the default is ANONYMOUS_USER. A saved NAMED_USER also falls back to
		// ANONYMOUS_USER when the profile has no named user.
		SenderRole defaultRole = prefHelper.getPrivate(SenderRole.class, "cached_default_sender_role", SenderRole.ANONYMOUS_USER);
		if (defaultRole == SenderRole.NAMED_USER
				&& UserSettingsHelper.getInstance().getProfile()
						.getNamedUser() == null) {
			return SenderRole.ANONYMOUS_USER;
		} else {
			return defaultRole;
		}
	}

	public void saveCurrentSenderRole(SenderRole senderRole) {
		prefHelper.savePrivate(senderRole, "cached_default_sender_role");
	}

	/**
	 * Matches categoryId against the ids of the user's joined circles; a null or empty list gives
	 * false.
	 */
	public boolean isUserJoinedCircleCategory(String categoryId) {
		if (!AppUtils.isNullOrEmpty(getUserSettings().getProfile().getJoinedCircles())) {
			for (Circle circle : getUserSettings().getProfile().getJoinedCircles()) {
				if ((StringUtils.equals(categoryId, circle.getId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when circleId is the user's organization id or the id of a joined circle, and
	 * true otherwise. For example, with organization "a" and joined circles "b" and "c", the id
	 * "b" gives false, while "d" gives true. With no joined circles, every id except the
	 * organization's gives true.
	 */
	public boolean isOutsideCircle(String circleId) {
		if ((getMyOrganizationV2() != null && StringUtils.equals(circleId, getMyOrganizationV2().getId()))) {
			return false;
		} else {
			if (!AppUtils.isNullOrEmpty(getUserSettings().getProfile().getJoinedCircles())) {
				for (Circle circle : getUserSettings().getProfile().getJoinedCircles()) {
					if ((StringUtils.equals(circleId, circle.getId()))) {
						return false;
					}
				}
				return true;
			} else {
				return true;
			}
		}
	}

	public boolean canCreateGroupChat() {
		// The comparison is strict, so a credit score of exactly 80 is not enough.
		return getUserSettings().getUserExtend().getCreditScore() > 80L;
	}

	public UserSettings getUserSettings() {
		if (cacheUserSettings == null) {
			try {
				// A read failure is logged and not rethrown; a fresh UserSettings replaces it in
				// memory but is not saved until persistentUserSettings runs.
				cacheUserSettings = prefHelper.getPrivate(UserSettings.class, "user_settings", null);
			} catch (Exception e) {
				LOG.error("Fail to read user settings: ", e);
			}
		}
		if (cacheUserSettings == null) {
			cacheUserSettings = new UserSettings();
		}
		return cacheUserSettings;
	}

	public static class AppUserInfo implements IProguardKeeper {
		@JsonIgnore
		private String appCookie;

		public void setCookie(String cookie) {
			this.cookie = cookie;
			// Clearing the derived value makes the next getCookie parse the new string.
			this.appCookie = null;
		}

		private String cookie;
		private String phoneNumber;

		AppUserInfo() {
		}

		public AppUserInfo(String phoneNumber, String cookie) {
			this.phoneNumber = phoneNumber;
			this.cookie = cookie;
		}

		/**
		 * Parses the raw string with HttpCookie.parse and keeps only the "id" cookie, as
		 * "name=value". For example, "id=abc; Path=/" gives "id=abc". With no "id" cookie the
		 * result stays null, and the string is parsed again on the next call.
		 */
		public String getCookie() {
			if (appCookie == null && cookie != null) {
				List<HttpCookie> cookies = HttpCookie.parse(cookie);
				for (HttpCookie httpCookie : cookies) {
					if ("id".equals(httpCookie.getName())) {
						appCookie = httpCookie.getName() + "="+ httpCookie.getValue();
						break;
					}
				}
			}
			return appCookie;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public String toString() {
			return "AppUserInfo [phoneNumber=" + phoneNumber + ", cookie="
					+ cookie + "]";
		}

	}
}
