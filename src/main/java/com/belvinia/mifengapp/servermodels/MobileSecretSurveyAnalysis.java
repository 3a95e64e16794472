/*
 * Holds a MobileSurveySex, a MobileSurveyStar and a MobileSurveyAge part of a survey's results as
 * one serializable value. It can be built empty, with all three parts, or with only the star and
 * age parts, which leaves the sex part null. equals and hashCode treat a null part as a value of
 * its own, so two analyses that both lack a sex part can still be equal.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileSecretSurveyAnalysis implements Serializable{

    private MobileSurveySex mobileSurveySex;

    private MobileSurveyStar mobileSurveyStar;

    private MobileSurveyAge mobileSurveyAge;

    public MobileSecretSurveyAnalysis() {
        super();
    }

    public MobileSecretSurveyAnalysis(MobileSurveySex mobileSurveySex, MobileSurveyStar mobileSurveyStar, MobileSurveyAge mobileSurveyAge) {
        this.mobileSurveySex = mobileSurveySex;
        this.mobileSurveyStar = mobileSurveyStar;
        this.mobileSurveyAge = mobileSurveyAge;
    }

    /**
     * Leaves mobileSurveySex null; setMobileSurveySex can fill it in later.
     */
    public MobileSecretSurveyAnalysis(MobileSurveyStar mobileSurveyStar, MobileSurveyAge mobileSurveyAge) {
        this.mobileSurveyStar = mobileSurveyStar;
        this.mobileSurveyAge = mobileSurveyAge;
    }

    public MobileSurveySex getMobileSurveySex() {
        return mobileSurveySex;
    }

    public void setMobileSurveySex(MobileSurveySex mobileSurveySex) {
        this.mobileSurveySex = mobileSurveySex;
    }

    public MobileSurveyStar getMobileSurveyStar() {
        return mobileSurveyStar;
    }

    public void setMobileSurveyStar(MobileSurveyStar mobileSurveyStar) {
        this.mobileSurveyStar = mobileSurveyStar;
    }

    public MobileSurveyAge getMobileSurveyAge() {
        return mobileSurveyAge;
    }

    public void setMobileSurveyAge(MobileSurveyAge mobileSurveyAge) {
        this.mobileSurveyAge = mobileSurveyAge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass holding the same three parts also compares
        // equal.
        if (!(o instanceof MobileSecretSurveyAnalysis)) return false;

        MobileSecretSurveyAnalysis that = (MobileSecretSurveyAnalysis) o;

        // Each part matches when both are null or when the non-null one equals the other; a null
        // on one side only ends the comparison with false.
        if (mobileSurveySex != null ? !mobileSurveySex.equals(that.mobileSurveySex) : that.mobileSurveySex != null)
            return false;
        if (mobileSurveyStar != null ? !mobileSurveyStar.equals(that.mobileSurveyStar) : that.mobileSurveyStar != null)
            return false;
        return mobileSurveyAge != null ? mobileSurveyAge.equals(that.mobileSurveyAge) : that.mobileSurveyAge == null;

    }

    @Override
    public int hashCode() {
        // Chains the three part hashes with factor 31 and uses 0 for a null part, so an analysis
        // with all three parts null hashes to 0.
        int result = mobileSurveySex != null ? mobileSurveySex.hashCode() : 0;
        result = 31 * result + (mobileSurveyStar != null ? mobileSurveyStar.hashCode() : 0);
        result = 31 * result + (mobileSurveyAge != null ? mobileSurveyAge.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MobileSecretSurveyAnalysis{" +
            "mobileSurveySex=" + mobileSurveySex +
            ", mobileSurveyStar=" + mobileSurveyStar +
            ", mobileSurveyAge=" + mobileSurveyAge +
            '}';
    }
}
