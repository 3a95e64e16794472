/*
 * Serializable holder for two City lists, one under country and one under province, each null
 * until its setter runs; AllCityResp nests it as its all field.
 */
package com.belvinia.mifengapp.mifeng.models.entities.nearby;

import java.io.Serializable;
import java.util.ArrayList;

public class CityChildResp implements Serializable {
    private ArrayList<City> country;
    private ArrayList<City> province;

    public ArrayList<City> getCountry() {
        return country;
    }

    public void setCountry(ArrayList<City> country) {
        this.country = country;
    }

    public ArrayList<City> getProvince() {
        return province;
    }

    public void setProvince(ArrayList<City> province) {
        this.province = province;
    }
}
