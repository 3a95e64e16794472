/*
 * Holds one entry of the phone region list, ordered by identifier and passed between components as
 * a Parcelable. writeToParcel and CREATOR must agree on field order.
 */
package com.belvinia.mifengapp.mifeng.models.entities.authenticator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the phone region list: its name, its calling code ("+86") and the identifier the
 * list is sorted and sectioned by (its first letter is the section).
 */
public class Country implements Parcelable, Comparable<Country> {

    /**
     * A shared preset instance with calling code +86; the class has no setters, so it cannot be
     * changed through this class.
     */
    public static final Country DEFAULT = new Country("中国", "+86", "zhongguo");

    private String name;

    private String code;

    private String identifier;

    public Country() {
    }

    public Country(String name, String code, String identifier) {
        this.name = name;
        this.code = code;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int compareTo(Country another) {
        // Compares case-insensitively, so "Zhongguo" and "zhongguo" tie at 0; a null identifier on
        // either side throws NullPointerException.
        return identifier.compareToIgnoreCase(another.identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, code, identifier; createFromParcel reads three strings in this same
        // order, so reordering either side swaps the fields.
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(identifier);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, which is what lands the three reads in name,
            // code and identifier.
            return new Country(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
