/*
 * Client-side form of a user within some scope, built either from the server model
 * MobileScopedUser or from the public constructors. It carries an id, an avatar, a display name, a
 * separate userId, and flags for anonymity, organization validation and new membership. Equality
 * and hashing are value-based over five of those fields, so instances can be compared and held in
 * hash collections. Most fields have setters, so an instance can change after it is built.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileScopedUser;

import java.io.Serializable;

public class ScopedUser implements Serializable {
    private static final long serialVersionUID = -382213016025424015L;

    private String id;
    private String avatar;
    private String name;
    private String userId;

    private boolean anonymous;
    private boolean organizationValidated; // 是否通过组织认证
    /**
     * Defaults to false; only the five-argument constructor, setNewMember and the parser set it.
     */
    private boolean isNewMember;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Package-private; parseScopedUser uses it and then assigns every field directly.
     */
    ScopedUser() {
    }

    public ScopedUser(String id, String avatar, String name, boolean anonymous) {
        this.id = id;
        this.avatar = avatar;
        this.name = name;
        this.anonymous = anonymous;
        // Set to false explicitly; callers of this constructor must call setOrganizationValidated
        // to mark a validated user.
        this.organizationValidated = false;
    }

    public ScopedUser(String id, String avatar, String name, boolean anonymous, boolean isNewMember) {
        this(id, avatar, name, anonymous);
        this.isNewMember = isNewMember;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isNewMember() {
        return isNewMember;
    }

    /**
     * Returns this so the flag can be set in a chain, as in new
     * ScopedUser(...).setNewMember(true).
     */
    public ScopedUser setNewMember(boolean newMember) {
        isNewMember = newMember;
        return this;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public void setOrganizationValidated(boolean organizationValidated) {
        this.organizationValidated = organizationValidated;
    }

    /**
     * Compares anonymous, organizationValidated, id, avatar and name. userId and isNewMember are
     * ignored, so two instances that differ only there are equal. A null id, avatar or name
     * matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScopedUser that = (ScopedUser) o;

        return anonymous == that.anonymous &&
                organizationValidated == that.organizationValidated &&
                (id != null ? id.equals(that.id) : that.id == null) &&
                (avatar != null ? avatar.equals(that.avatar) : that.avatar == null) &&
                (name != null ? name.equals(that.name) : that.name == null);
    }

    /**
     * Uses the same five fields as equals, so equal objects hash alike. setId, setAvatar, setName
     * and setOrganizationValidated all change the hash, so changing an instance while it is a key
     * in a hash set or map makes it impossible to find.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (anonymous ? 1 : 0);
        result = 31 * result + (organizationValidated ? 1 : 0);
        return result;
    }

    /**
     * Returns null for null input. Otherwise it copies all seven fields, including userId and
     * isNewMember, which equals leaves out.
     */
    public static ScopedUser parseScopedUser(MobileScopedUser mobileScopedUser) {
        ScopedUser scopedUser = null;
        if (mobileScopedUser != null) {
            scopedUser = new ScopedUser();
            scopedUser.id = mobileScopedUser.getId();
            scopedUser.avatar = mobileScopedUser.getAvatar();
            scopedUser.name = mobileScopedUser.getName();
            scopedUser.anonymous = mobileScopedUser.isAnonymous();
            scopedUser.organizationValidated = mobileScopedUser.isOrganizationValidated();
            scopedUser.isNewMember = mobileScopedUser.isNewMember();
            scopedUser.userId = mobileScopedUser.getUserId();
        }
        return scopedUser;
    }

}
