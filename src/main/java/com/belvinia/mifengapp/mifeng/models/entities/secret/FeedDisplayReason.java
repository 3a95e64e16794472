/*
 * Mirrors MobileFeedDisplayReason constant by constant, matching on name.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.servermodels.MobileFeedDisplayReason;

public enum FeedDisplayReason {
    UNKNOWN,
    CIRCLE,
    LBF,
    HOT,
    NEARBY,
    TOPIC,
    SCHOOLMATE,
    COLLEAGUE,
    SUBJECT,
    CROWD,
    CIRCLE_CATEGORY,
    BIBI;

    public static FeedDisplayReason parseFeedDisplayReason(MobileFeedDisplayReason mobileFeedDisplayReason) {
        // Null gives null, not UNKNOWN. A name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        return mobileFeedDisplayReason == null ? null : FeedDisplayReason.valueOf(mobileFeedDisplayReason.name());
    }
}
