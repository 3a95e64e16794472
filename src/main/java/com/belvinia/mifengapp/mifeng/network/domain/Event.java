/*
 * A mutable key/value record with a timestamp, plus static helpers that convert it into
 * MobileEvent instances. Equality and hashing use only key and value, so the timestamp is ignored
 * when comparing events or keeping them in hash-based collections. The list converter walks the
 * input in order, skips null elements and builds a new list.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileEvent;

import java.util.ArrayList;
import java.util.List;

public class Event {
    private String key;
    private String value;
    private long timestamp;

    /**
     * Leaves key and value null and timestamp 0.
     */
    public Event() {
    }

    public Event(String key, long timestamp) {
        // Delegates to the three-argument constructor with a null value.
        this(key, null, timestamp);
    }

    public Event(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Compares key, then value, treating two nulls as equal. The timestamp is not compared, so
        // new Event("a", 1) equals new Event("a", 2).
        if (key != null ? !key.equals(event.key) : event.key != null) return false;
        if (value != null ? !value.equals(event.value) : event.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, combined with the 31 multiplier. Null fields
        // contribute 0, so an Event whose key and value are both null hashes to 0.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads MobileEvent even though the object is an Event.
        return "MobileEvent [key=" + key + ", value=" + value + ", timestamp=" + timestamp + "]";
    }

    public static MobileEvent parseToMobileEvent(Event event) {
        // Null in gives null out. Otherwise the key, value and timestamp are copied into a new
        // MobileEvent.
        return event == null ? null : new MobileEvent(event.getKey(), event.getValue(), event.getTimestamp());
    }

    public static List<MobileEvent> parseToMobileEvents(List<Event> list) {
        List<MobileEvent> mobileEvents = new ArrayList<MobileEvent>();
        // A null list throws NullPointerException here. Null elements are dropped, so [e1, null,
        // e2] yields two MobileEvents in the same order.
        for (Event event : list) {
            if (event != null) {
                mobileEvents.add(parseToMobileEvent(event));
            }
        }
        return mobileEvents;
    }
}
