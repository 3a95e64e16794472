/*
 * Serializable response carrying one City, readable through the public cur field or through
 * getCur.
 */
package com.belvinia.mifengapp.mifeng.models.entities.nearby;

import java.io.Serializable;

public class CurrentCityResp implements Serializable{
    public City cur;

    public City getCur() {
        return cur;
    }

    public void setCur(City cur) {
        this.cur = cur;
    }
}
