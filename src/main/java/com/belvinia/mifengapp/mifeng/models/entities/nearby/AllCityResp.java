/*
 * Serializable response carrying the full city grouping as a CityChildResp and a separate list of
 * hot cities.
 */
package com.belvinia.mifengapp.mifeng.models.entities.nearby;

import java.io.Serializable;
import java.util.ArrayList;

public class AllCityResp implements Serializable {
    /**
     * Public, and also reachable through getAll and setAll; it stays null until assigned.
     */
    public CityChildResp all;
    private ArrayList<City> hot;

    public CityChildResp getAll() {
        return all;
    }

    public void setAll(CityChildResp all) {
        this.all = all;
    }

    public ArrayList<City> getHot() {
        return hot;
    }

    public void setHot(ArrayList<City> hot) {
        this.hot = hot;
    }
}
