package com.belvinia.mifengapp.mifeng.models.entities.profile;

import com.belvinia.mifengapp.servermodels.MobileNamedUser;

import java.io.Serializable;

/**
 * Client side of MobileNamedUser: the name and avatar a user shows under his own name.
 */
public class NamedUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns null for a null user.
     */
    public static NamedUser parseNamedUser(MobileNamedUser mobileNamedUser) {
        if (mobileNamedUser == null) {
            return null;
        }
        NamedUser namedUser = new NamedUser();
        namedUser.name = mobileNamedUser.getName();
        namedUser.avatar = mobileNamedUser.getAvatar();
        return namedUser;
    }
}
