/*
 * Turns a GCJ-02 point back into WGS-84 in one pass. gcj02ToWgs84 first applies the rough China
 * box test. It then evaluates the two offset polynomials at the point shifted by 105° east and 35°
 * north. Those offsets are scaled into degrees with radii computed from A and EE at the point's
 * latitude, and then subtracted. All methods are static and keep no state.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

/**
 * Converts coordinates of the Chinese GCJ-02 datum (what the location SDK reports) back to WGS-84
 * (what the server expects). The GCJ-02 offset is applied only inside mainland China; the inverse is
 * the usual one-step approximation (error below a few metres).
 */
public class WgsGcjConverter {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static class SimpleCoodinates {
        private final double latitude;
        private final double longitude;

        public SimpleCoodinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * Only static methods are used, so no instances are made.
     */
    private WgsGcjConverter() {
    }

    public static SimpleCoodinates gcj02ToWgs84(double latitude, double longitude) {
        // Outside the box the input is returned unchanged. For example, 48.85, 2.35 has a
        // longitude below 72.004, so no offset is applied.
        if (outOfChina(latitude, longitude)) {
            return new SimpleCoodinates(latitude, longitude);
        }
        // Both polynomials take x = longitude − 105 and y = latitude − 35. For 39.9, 116.4 that
        // gives x = 11.4 and y = 4.9.
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        // magic becomes 1 − EE·sin²(lat). The next steps divide the offsets by the north-south and
        // east-west radii this yields, times π/180, to get degrees.
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new SimpleCoodinates(latitude - dLat, longitude - dLon);
    }

    /**
     * This is a rectangle test on raw degrees with strict comparisons, so a longitude of exactly
     * 72.004 counts as inside.
     */
    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
