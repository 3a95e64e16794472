/*
 * Event object carrying one City, the new city, which stays null until setNewCity is called.
 */
package com.belvinia.mifengapp.mifeng.models.entities.nearby;

public class ChangeCityEvent {
    private City newCity;

    public City getNewCity() {
        return newCity;
    }

    public void setNewCity(City newCity) {
        this.newCity = newCity;
    }
}
