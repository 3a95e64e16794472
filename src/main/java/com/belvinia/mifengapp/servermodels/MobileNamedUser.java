package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * The name and avatar a user shows under his own name.
 */
public class MobileNamedUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String avatar;

    MobileNamedUser() {
    }

    public MobileNamedUser(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
