/*
 * Holds one latitude and longitude pair copied from the server's MobileCoordinate.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of an organization's location bounds.
 */
public class Coordinate {

    /**
     * Set only by parseCoordinates; the class has no setters.
     */
    private double lat;

    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Empty for a null list.
     */
    public static List<Coordinate> parseCoordinates(List<MobileCoordinate> mobileCoordinates) {
        // The list exists before the null check, so callers always get a list: one entry per
        // server coordinate in the same order, empty for null or empty input.
        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        if (mobileCoordinates != null) {
            for (MobileCoordinate mobileCoordinate : mobileCoordinates) {
                Coordinate coordinate = new Coordinate();
                coordinate.lat = mobileCoordinate.getLat();
                coordinate.lon = mobileCoordinate.getLon();
                coordinates.add(coordinate);
            }
        }
        return coordinates;
    }
}
