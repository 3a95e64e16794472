/*
 * Stores a one-to-one chat with a nearby user, adding that user, flags for nearby discoverability
 * and an accepted knock, and who started the chat to the fields in SingleChatBase; there is no
 * explicit constructor, so all fields start null or false.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;

public class NearbySingleChat extends SingleChatBase {
    private static final long serialVersionUID = 4497806480170134265L;
    private NearbyUser nearbyConverser;
    private boolean nearbyDiscoverable;
    private boolean knockAccepted;
    /**
     * Boxed Boolean, so it stays null until set, unlike the primitive field of the same name in
     * SecretInvitationSingleChat; unbox it only after a null check.
     */
    private Boolean startedByLoginUser;

    public NearbyUser getNearbyConverser() {
        return nearbyConverser;
    }

    public void setNearbyConverser(NearbyUser nearbyConverser) {
        this.nearbyConverser = nearbyConverser;
    }

    public boolean isNearbyDiscoverable() {
        return nearbyDiscoverable;
    }

    public void setNearbyDiscoverable(boolean nearbyDiscoverable) {
        this.nearbyDiscoverable = nearbyDiscoverable;
    }

    public boolean isKnockAccepted() {
        return knockAccepted;
    }

    public void setKnockAccepted(boolean knockAccepted) {
        this.knockAccepted = knockAccepted;
    }

    public Boolean getStartedByLoginUser() {
        return startedByLoginUser;
    }

    public void setStartedByLoginUser(Boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }

}
