// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): the event kinds StatEvent subclasses report.
package com.tencent.stat.event;

public enum EventType {
    SESSION_ENV(2);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
