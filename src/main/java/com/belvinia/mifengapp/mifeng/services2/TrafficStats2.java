/*
 * Counts requests and their byte sizes per key, in memory and only when the app runs in dev mode.
 * HTTP responses are keyed by URL path and push and voice traffic by fixed keys, and addTraffic
 * creates or updates one entry per key. getEntries returns the current entries.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficStats2 {
    private static final Logger logger = LoggerFactory.getLogger(TrafficStats2.class);
    private static TrafficStats2 instance;
    /**
     * One entry per key, created on the first traffic for that key and never removed.
     */
    private Map<String, TrafficEntry> entries = new HashMap<>();


    private TrafficStats2() {}

    public static TrafficStats2 getInstance() {
        if (instance == null) {
            instance = new TrafficStats2();
        }
        return instance;
    }

    public List<TrafficEntry> getEntries() {
        // Returns a new list, so callers can't change the map, but the entry objects are shared
        // and keep updating; HashMap leaves the order unspecified.
        List<TrafficEntry> lst = new ArrayList<>();
        for (TrafficEntry entry : entries.values()) {
            lst.add(entry);
        }
        return lst;
    }

    public void recordRequest(com.squareup.okhttp.Response response) {
        // A no-op outside dev mode, and also when response.isSuccessful() is false.
        if (!MainApplication.isDevMode()) {
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        // Only the path is used, so requests that differ only by query string share one entry.
        String key = response.request().url().getPath();
        try {
            // contentLength gives -1 when the size is unknown, which max turns into 0, so such a
            // response adds only its header bytes. For example, a 1200-byte body plus a
            // "Content-Type: application/json" header counts 1200 + 12 + 16 = 1228.
            long bytes = Math.max(0L, response.body().contentLength()) + countHeaderBytes(response.headers().toMultimap());
            addTraffic(key, bytes);
        } catch (IOException e) {
            logger.warn(e.toString());
        }
    }

    /**
     * Counts only the characters of header names and values, with no separators or line endings;
     * null names and names containing "TC-Metric" are skipped.
     */
    private long countHeaderBytes(Map<String, List<String>> headers) {
        long bytes = 0;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() == null || entry.getKey().contains("TC-Metric")) {
                continue;
            }
            bytes += entry.getKey().length();
            for (String line : entry.getValue()) {
                bytes += line.length();
            }
        }

        return bytes;
    }

    private void addTraffic(String key, long length) {
        TrafficEntry entry = entries.get(key);
        if (entry == null) {
            entry = new TrafficEntry(key);
            entries.put(key, entry);
        }
        // Each call adds one to the count and length to the byte total.
        entry.setCount(entry.getCount() + 1);
        entry.setBytes(entry.getBytes() + length);
    }

    public void recordPush(long length) {
        if (!MainApplication.isDevMode()) {
            return;
        }
        addTraffic("push", length);
    }

    public void recordVoice(com.squareup.okhttp.Response response) {
        if (!MainApplication.isDevMode()) {
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }

        try {
            // Voice traffic counts only body().contentLength(), with no header bytes, under the single key
            // "voice".
            long bytes = Math.max(0L, response.body().contentLength());
            addTraffic("voice", bytes);
        } catch (IOException e) {
            // ignore
        }
    }

    public static class TrafficEntry {
        private String path;
        private int count;
        private long bytes;

        public TrafficEntry(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getBytes() {
            return bytes;
        }

        public void setBytes(long bytes) {
            this.bytes = bytes;
        }
    }
}
