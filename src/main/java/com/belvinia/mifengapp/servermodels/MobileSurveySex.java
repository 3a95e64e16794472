/*
 * Keeps the male and female shares as text and gives the pair value equality. Two instances are
 * equal when both strings match, and a null field matches only null.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * The share of male and female voters of a survey option, as decimal text ("0.25").
 */
public class MobileSurveySex implements Serializable {

    private static final long serialVersionUID = 1L;

    private String male;

    private String female;

    MobileSurveySex() {
    }

    public MobileSurveySex(String male, String female) {
        this.male = male;
        this.female = female;
    }

    public String getMale() {
        return male;
    }

    public String getFemale() {
        return female;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MobileSurveySex that = (MobileSurveySex) o;
        // Compares the shares as text, so "0.5" and "0.50" are unequal although they denote the
        // same number.
        if (male != null ? !male.equals(that.male) : that.male != null) return false;
        return female != null ? female.equals(that.female) : that.female == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null field contributes 0, and the factor 31 makes swapped values, such
        // as male "a" with female "b" against the reverse, usually hash differently.
        int result = male != null ? male.hashCode() : 0;
        result = 31 * result + (female != null ? female.hashCode() : 0);
        return result;
    }
}
