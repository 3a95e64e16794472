/*
 * Serializable record of a user as shown within a scope: an id, an avatar, a name, an anonymous
 * flag, an organization-validated flag, a new-member flag and a separate userId. The constructors
 * build on one another, starting from the anonymous two-argument form. equals and hashCode compare
 * every field except userId.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileScopedUser implements Serializable {
	private static final long serialVersionUID = -382213016025424015L;

	private String id;
	private String avatar;
	private String name;
	private boolean anonymous;
	/**
	 * Boxed so that it can be null; isOrganizationValidated reports null as false.
	 */
	private Boolean organizationValidated;
	private boolean isNewMember;

	/**
	 * Left out of equals, hashCode and toString, so two users that differ only here are equal.
	 */
	private String userId;

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	MobileScopedUser() {
	}

	/**
	 * Marks the user anonymous with no name; the longer constructors then overwrite that flag.
	 */
	public MobileScopedUser(String id, String avatar) {
		this.id = id;
		this.avatar = avatar;
		this.anonymous = true;
	}

	/**
	 * Calls the two-argument form first, then replaces its anonymous = true with the value passed
	 * in.
	 */
	public MobileScopedUser(String id, String avatar, String name, boolean anonymous, Boolean organizationValidated) {
		this(id, avatar);
		this.name = name;
		this.anonymous = anonymous;
		this.organizationValidated = organizationValidated;
	}

	public MobileScopedUser(String id, String avatar, String name, boolean anonymous, Boolean organizationValidated,
			boolean isNewMember) {
		this(id, avatar, name, anonymous, organizationValidated);
		this.isNewMember = isNewMember;
	}

	public String getId() {
		return this.id;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getName() {
		return this.name;
	}

	public boolean isAnonymous() {
		return this.anonymous;
	}
	
	public boolean isNewMember() {
		return this.isNewMember;
	}

	public boolean isOrganizationValidated() {
		// Null and false both give false; only a stored TRUE gives true.
		return Boolean.TRUE.equals(this.organizationValidated);
	}

	/**
	 * Takes a primitive, so after this call the field is never null.
	 */
	public void setOrganizationValidated(boolean organizationValidated) {
		this.organizationValidated = organizationValidated;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.anonymous ? 1231 : 1237);
		result = prime * result + (this.avatar == null ? 0 : this.avatar.hashCode());
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.organizationValidated == null ? 0 : this.organizationValidated.hashCode());
		// The flags use 1231 and 1237 for true and false; userId does not take part.
		result = prime * result + (this.isNewMember ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileScopedUser other = (MobileScopedUser) obj;
		if (this.anonymous != other.anonymous)
			return false;
		if (this.avatar == null) {
			if (other.avatar != null)
				return false;
		} else if (!this.avatar.equals(other.avatar))
			return false;
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		if (this.name == null) {
			if (other.name != null)
				return false;
		} else if (!this.name.equals(other.name))
			return false;
		if (this.organizationValidated == null) {
			if (other.organizationValidated != null)
				return false;
		} else if (!this.organizationValidated.equals(other.organizationValidated))
			return false;
		if (this.isNewMember != other.isNewMember)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Leaves out isNewMember and userId.
		return "MobileScopedUser [id=" + this.id + ", avatar=" + this.avatar
				+ ", name=" + this.name + ", anonymous=" + this.anonymous
				+ ", organizationValidated=" + this.organizationValidated + "]";
	}
}
