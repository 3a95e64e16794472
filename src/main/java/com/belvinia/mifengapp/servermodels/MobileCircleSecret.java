/*
 * Deprecated pairing of one secret with the circle it belongs to; both references can be replaced
 * after construction. It only stores and returns the two references, and toString prints both.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * 密圈Secret对象
 */
@Deprecated
public class MobileCircleSecret {

    private MobileSecret secret;

    private MobileCircle circle;

    /**
     * No-argument constructor that leaves both references null.
     */
    MobileCircleSecret() {
    }

    public MobileCircleSecret(MobileSecret secret, MobileCircle circle) {
        super();
        this.secret = secret;
        this.circle = circle;
    }

    public MobileSecret getSecret() {
        return secret;
    }

    public void setSecret(MobileSecret secret) {
        this.secret = secret;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public void setCircle(MobileCircle circle) {
        this.circle = circle;
    }

    @Override
    public String toString() {
        return "MobileCircleSecret [secret=" + secret + ", circle=" + circle + "]";
    }
}
