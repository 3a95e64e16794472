/*
 * Holds the list of coordinates used for location validation, exposed read-only through one
 * getter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCoordinate;

import java.util.List;

public class LocationValidationResp {
    private List<MobileCoordinate> coordinateList;

    public List<MobileCoordinate> getCoordinateList() {
        return coordinateList;
    }
}
