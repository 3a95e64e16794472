/*
 * Single chat with a user found nearby. On top of the parent chat it records the other user,
 * whether that user can be discovered nearby, whether a knock was accepted, and whether the
 * logged-in user started the chat.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileNearbyChat extends MobileSingleChat{

    private static final long serialVersionUID = -1899062123342863195L;

    private MobileNearbyUser nearbyConverser;

    private boolean nearbyDiscoverable;

    /**
     * Boxed, so the constructor may leave it null; the setter takes a primitive, so after
     * setStartedByLoginUser it is never null again.
     */
    private Boolean startedByLoginUser;

    private boolean knockAccepted;
    
    MobileNearbyChat() {
    }

    /**
     * knockAccepted comes before startedByLoginUser here, while the fields assign them in the
     * other order; both are booleans, so swapped arguments still compile.
     */
    public MobileNearbyChat(String id,
            MobileNearbyUser nearbyConverser,
            boolean nearbyDiscoverable, boolean knockAccepted, Boolean startedByLoginUser) {
        super(id);
        this.nearbyConverser = nearbyConverser;
        this.nearbyDiscoverable = nearbyDiscoverable;
        this.startedByLoginUser = startedByLoginUser;
        this.knockAccepted = knockAccepted;
    }

    public MobileNearbyUser getNearbyConverser() {
        return nearbyConverser;
    }

    public boolean isNearbyDiscoverable() {
        return nearbyDiscoverable;
    }

    /**
     * Uses a get prefix for a primitive boolean, unlike isNearbyDiscoverable.
     */
    public boolean getKnockAccepted() {
        return knockAccepted;
    }

    public void setKnockAccepted(boolean knockAccepted) {
        this.knockAccepted = knockAccepted;
    }

    public Boolean getStartedByLoginUser() {
        return startedByLoginUser;
    }

    public void setStartedByLoginUser(boolean startedByLoginUser) {
        this.startedByLoginUser = startedByLoginUser;
    }

    public void setNearbyDiscoverable(boolean nearbyDiscoverable) {
        this.nearbyDiscoverable = nearbyDiscoverable;
    }

    /**
     * Prints the converser, both flags and the started-by value, then the parent's toString.
     */
    @Override
    public String toString() {
        return "MobileNearbyChat [nearbyConverser=" + nearbyConverser + ", nearbyDiscoverable=" + nearbyDiscoverable +
                ", knockAccepted=" + knockAccepted + ", startedByLoginUser=" + startedByLoginUser + ", super="
                + super.toString() + "]";
    }


}
