/*
 * Holds one page of feed items with boxed minTime and maxTime, a Guidance object from the app's
 * entity package, and an int count. Guidance and count have setters, so they can be filled or
 * changed after the rest. The count is separate from the list's size.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

public class SubjectSecretsResp {

    private List<MobileFeed> secrets;
    private Long minTime;
    private Long maxTime;
    private Guidance guidance;
    private int count;

    public Guidance getGuidance() {
        return guidance;
    }

    public void setGuidance(Guidance guidance) {
        this.guidance = guidance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public Long getMinTime() {
        return minTime;
    }

    public Long getMaxTime() {
        return maxTime;
    }
}
