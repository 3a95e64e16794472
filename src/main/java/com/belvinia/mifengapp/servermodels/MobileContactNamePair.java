package com.belvinia.mifengapp.servermodels;

/**
 * A phone contact as uploaded: its number and its name.
 */
public class MobileContactNamePair {

    private String phone;

    private String name;

    MobileContactNamePair() {
    }

    public MobileContactNamePair(String phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
