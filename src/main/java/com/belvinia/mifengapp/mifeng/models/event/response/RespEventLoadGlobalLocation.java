/*
 * Response event holding an ArrayList of GlobalLocation and an int locationType alongside the base
 * status. Both setters return this, so they chain: new RespEventLoadGlobalLocation(0,
 * null).setGlobalLocations(list).setLocationType(t).
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.profile.GlobalLocation;

import java.util.ArrayList;

/**
 * 加载地区
 */
public class RespEventLoadGlobalLocation extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventLoadGlobalLocation object);
    }

    public RespEventLoadGlobalLocation(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    /**
     * Typed as ArrayList rather than List, so callers must pass and receive that concrete class.
     * It is null until set.
     */
    private ArrayList<GlobalLocation> globalLocations;

    public ArrayList<GlobalLocation> getGlobalLocations() {
        return globalLocations;
    }

    public RespEventLoadGlobalLocation setGlobalLocations(ArrayList<GlobalLocation> globalLocations) {
        this.globalLocations = globalLocations;
        return this;
    }

    /**
     * Defaults to 0 when setLocationType is never called.
     */
    private int locationType;

    public int getLocationType() {
        return locationType;
    }

    public RespEventLoadGlobalLocation setLocationType(int locationType) {
        this.locationType = locationType;
        return this;
    }
}
