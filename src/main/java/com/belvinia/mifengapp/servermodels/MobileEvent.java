/*
 * Carries one usage event as a key, a value and a long timestamp. The public constructor sets all
 * three, while the package-private empty one leaves them null and zero.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * A usage event sent to the statistics endpoint.
 */
public class MobileEvent {

    private String key;

    private String value;

    private long timestamp;

    MobileEvent() {
    }

    public MobileEvent(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
