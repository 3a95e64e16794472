/*
 * Pairs a MobileNamedUser with its MobileSecretUserExtend from the server models. There is no
 * constructor taking arguments, so both references stay null until the chainable setters store
 * them as given; the getters return the same references.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

public class SecretUserExtend {
    private MobileNamedUser mobileNamedUser;
    private MobileSecretUserExtend mobileSecretUserExtend;

    public MobileNamedUser getMobileNamedUser() {
        return mobileNamedUser;
    }

    public SecretUserExtend setMobileNamedUser(MobileNamedUser mobileNamedUser) {
        this.mobileNamedUser = mobileNamedUser;
        return this;
    }

    public MobileSecretUserExtend getMobileSecretUserExtend() {
        return mobileSecretUserExtend;
    }

    public SecretUserExtend setMobileSecretUserExtend(MobileSecretUserExtend mobileSecretUserExtend) {
        this.mobileSecretUserExtend = mobileSecretUserExtend;
        return this;
    }
}
