/*
 * Carries two country lists: a hot subset and the full list.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;

import java.util.List;

public class CountriesResp {
    /**
     * The field names are snake_case while the getters are camelCase. Code that addresses fields
     * by name must use hot_countries and all_countries.
     */
    private List<Country> hot_countries;
    private List<Country> all_countries;

    public List<Country> getHotCountries() {
        return hot_countries;
    }

    public List<Country> getAllCountries() {
        return all_countries;
    }
}
