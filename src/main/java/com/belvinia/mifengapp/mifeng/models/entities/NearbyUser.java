/*
 * Serializable client-side copy of a nearby user, built from the server model MobileNearbyUser.
 * The static parsers create instances through the package-private no-argument constructor and
 * assign the fields directly, one entity per server object, keeping list order. The public
 * constructor is for callers that already hold the values. Only getters are exposed, so the fields
 * are fixed once an instance is built.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileNearbyUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NearbyUser implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back and rejects a mismatch,
     * so keep it unless stored or sent forms are meant to be incompatible.
     */
    private static final long serialVersionUID = -7064791223647645005L;
    private String id;
    private String gender;
    private String description;
    private Date lastActiveTime;
    private String distance;
    /**
     * Boxed, so it can hold null when the source leaves it unset; unboxing getKnockNeeded()
     * straight into a boolean would then throw.
     */
    private Boolean knockNeeded;
    private String knockQuestion;

    NearbyUser() {
    }

    public NearbyUser(String id, String gender, String description, Date lastActiveTime, String distance, Boolean knockNeeded, String knockQuestion) {
        this.id = id;
        this.gender = gender;
        this.description = description;
        this.lastActiveTime = lastActiveTime;
        this.distance = distance;
        this.knockNeeded = knockNeeded;
        this.knockQuestion = knockQuestion;
    }

    public String getId() {
        return id;
    }

    public String getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }

    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    public String getDistance() {
        return distance;
    }

    public Boolean getKnockNeeded() {
        return knockNeeded;
    }

    public String getKnockQuestion() {
        return knockQuestion;
    }

    @Override
    public String toString() {
        return "NearbyUser [id=" + id + ", gender=" + gender
                + ", description=" + description + ", lastActiveTime="
                + lastActiveTime + ", distance=" + distance + ", knockNeeded="
                + knockNeeded + ", knockQuestion=" + knockQuestion + "]";
    }

    /**
     * Returns null for null input, otherwise a field-for-field copy; the Date returned by the
     * getter is stored without cloning.
     */
    public static NearbyUser parseNearbyUser(MobileNearbyUser mobileNearyByUser) {
        NearbyUser nearbyUser = null;
        if (mobileNearyByUser != null) {
            nearbyUser = new NearbyUser();
            nearbyUser.id = mobileNearyByUser.getId();
            nearbyUser.gender = mobileNearyByUser.getGender();
            nearbyUser.description = mobileNearyByUser.getDescription();
            nearbyUser.lastActiveTime = mobileNearyByUser.getLastActiveTime();
            nearbyUser.distance = mobileNearyByUser.getDistance();
            nearbyUser.knockNeeded = mobileNearyByUser.getKnockNeeded();
            nearbyUser.knockQuestion = mobileNearyByUser.getKnockQuestion();
        }
        return nearbyUser;
    }

    /**
     * The input list must be non-null, since the for-each loop dereferences it. A null element
     * becomes a null entry at the same position, so the result always has the input's size and
     * order.
     */
    public static List<NearbyUser> parseNearbyUsers(List<MobileNearbyUser> mobileNearyByUsers) {
        List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
        for (MobileNearbyUser mobileNearbyUser : mobileNearyByUsers) {
            NearbyUser nearbyUser = parseNearbyUser(mobileNearbyUser);
            nearbyUsers.add(nearbyUser);
        }
        return nearbyUsers;
    }
}
