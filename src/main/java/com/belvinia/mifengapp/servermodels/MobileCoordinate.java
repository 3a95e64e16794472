/*
 * Holds a latitude and longitude as doubles; the package-private empty constructor leaves both at
 * 0.0, the public one sets both.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * A point given by latitude and longitude.
 */
public class MobileCoordinate {

    private double lat;

    private double lon;

    MobileCoordinate() {
    }

    public MobileCoordinate(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
