/*
 * Profile data returned for a user: id, title and message strings, company and school counts, the
 * profile and privilege models, a local SecretUserExtend wrapper, and the named user with its
 * validation flag. The string fields, the validation flag and the named user have setters, so
 * client code can change them after parsing. The counts, profile, privilege and extend object are
 * read-only. getMobileSecretUserExtend reaches through the wrapper and needs it to be present.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.profile.SecretUserExtend;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;
import com.belvinia.mifengapp.servermodels.MobileUserPrivilege;
import com.belvinia.mifengapp.servermodels.MobileUserProfile;

public class UserProfileResp {
    private String userId;
    private String orgFirstSet;
    private String title;
    private String message;
    /**
     * Primitive longs, so counts missing from the response read as 0.
     */
    private long companyCount;
    private long schoolCount;
    private MobileUserProfile profile;
    private MobileUserPrivilege privilege;
    /**
     * Local entity type, unlike the other model fields; the server-side MobileSecretUserExtend is
     * reached through it.
     */
    private SecretUserExtend secretUserExtend;
    /** 认证的用户信息 - 包含认证审核状态**/
    private boolean organizationValidated;/** 是否已经过企业认证*/
    private MobileNamedUser namedUser;/** 认证信息*/

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgFirstSet() {
        return orgFirstSet;
    }

    public void setOrgFirstSet(String orgFirstSet) {
        this.orgFirstSet = orgFirstSet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCompanyCount() {
        return companyCount;
    }

    public long getSchoolCount() {
        return schoolCount;
    }

    public MobileUserProfile getProfile() {
        return profile;
    }

    public MobileUserPrivilege getPrivilege() {
        return privilege;
    }

    /**
     * Dereferences secretUserExtend with no null check, so it throws NullPointerException when the
     * response had no extend object; use getSecretUserExtend first if it may be missing.
     */
    public MobileSecretUserExtend getMobileSecretUserExtend() {
        return secretUserExtend.getMobileSecretUserExtend();
    }

    public SecretUserExtend getSecretUserExtend() {
        return secretUserExtend;
    }

	/**
	 * Primitive boolean, so it reads false when the response does not set it.
	 */
	public boolean isOrganizationValidated() {
		return organizationValidated;
	}

	public void setOrganizationValidated(boolean organizationValidated) {
		this.organizationValidated = organizationValidated;
	}

	public MobileNamedUser getNamedUser() {
		return namedUser;
	}

	public void setNamedUser(MobileNamedUser namedUser) {
		this.namedUser = namedUser;
	}
	
}
