package com.belvinia.mifengapp.mifeng.utils.analy;

import org.json.JSONObject;

/**
 * Implementations return the JSON object that AnalysisManager appends to the upload batch.
 */
public interface AnalysisEvent {

    /**
     * Returns the event as JSON for upload.
     */
    public JSONObject toJson();
}
