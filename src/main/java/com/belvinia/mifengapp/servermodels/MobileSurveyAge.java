/*
 * Holds a formatted ratio for each of five age bands, each stored as the String form of a double.
 * setOnePercent divides a count by a total, and setOtherPercent passes a sum and a total; each
 * sends its input through a PercentFormatUtil formatter. Both end in setValue, which picks the
 * field from the AnalysisType. getValue reverses this by parsing the chosen field back into a
 * double, so it only works for bands that were set earlier.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileSurveyAge implements Serializable {
    private String zerozeroYears;
    private String ninetyYears;
    private String eightyYears;
    private String seventyYears;
    private String otherYears;

    public MobileSurveyAge() {
    }

    public MobileSurveyAge(String zerozeroYears, String ninetyYears, String eightyYears, String seventyYears, String otherYears) {
        this.zerozeroYears = zerozeroYears;
        this.ninetyYears = ninetyYears;
        this.eightyYears = eightyYears;
        this.seventyYears = seventyYears;
        this.otherYears = otherYears;
    }

    public String getZerozeroYears() {
        return zerozeroYears;
    }

    public void setZerozeroYears(String zerozeroYears) {
        this.zerozeroYears = zerozeroYears;
    }

    public String getNinetyYears() {
        return ninetyYears;
    }

    public void setNinetyYears(String ninetyYears) {
        this.ninetyYears = ninetyYears;
    }

    public String getEightyYears() {
        return eightyYears;
    }

    public void setEightyYears(String eightyYears) {
        this.eightyYears = eightyYears;
    }

    public String getSeventyYears() {
        return seventyYears;
    }

    public void setSeventyYears(String seventyYears) {
        this.seventyYears = seventyYears;
    }

    public String getOtherYears() {
        return otherYears;
    }

    public void setOtherYears(String otherYears) {
        this.otherYears = otherYears;
    }


    /**
     * Both counts are widened to double before dividing, so there is no integer truncation: 3 out
     * of 12 gives 0.25, not 0, and that 0.25 goes to formatPercent. When totalNum is 0 the
     * quotient is NaN (for 0/0) or Infinity rather than an exception.
     */
    public void setOnePercent(AnalysisType type, int surveyCountNum, int totalNum) {
        double a = (double) surveyCountNum;
        double b = (double) totalNum;
        setValue(type, PercentFormatUtil.formatPercent(a / b));
    }

    public void setValue(AnalysisType type, double value) {
        // String.valueOf(double) writes a value such as 0.25 as "0.25", which getValue can parse
        // back to the same double. A type that matches no case below leaves every field unchanged.
        String stingValue = String.valueOf(value);
        switch (type) {
            case OTHER:
                setOtherYears(stingValue);
                break;
            case SEVENTY:
                setSeventyYears(stingValue);
                break;
            case EIGHTY:
                setEightyYears(stingValue);
                break;
            case NINTY:
                setNinetyYears(stingValue);
                break;
            case ZERO:
                setZerozeroYears(stingValue);
                break;

        }
    }

    public double getValue(AnalysisType type) {
        // Stays 0 for a type that matches no case. Double.valueOf throws NullPointerException if
        // the chosen field was never set and NumberFormatException if it holds non-numeric text.
        double value = 0;
        switch (type) {
            case OTHER:
                value = Double.valueOf(getOtherYears());
                break;
            case SEVENTY:
                value = Double.valueOf(getSeventyYears());
                break;
            case EIGHTY:
                value = Double.valueOf(getEightyYears());
                break;
            case NINTY:
                value = Double.valueOf(getNinetyYears());
                break;
            case ZERO:
                value = Double.valueOf(getZerozeroYears());
                break;

        }
        return value;

    }

    /**
     * Passes the sum and the total straight to formatOtherPercent and stores the double it returns
     * under the given band.
     */
    public void setOtherPercent(AnalysisType type, double sum, int totalNum) {
        setValue(type, PercentFormatUtil.formatOtherPercent(sum, totalNum));
    }

    @Override
    public String toString() {
        return "MobileSurveyAge{" +
                "zerozeroYears=" + zerozeroYears +
                ", ninetyYears=" + ninetyYears +
                ", eightyYears=" + eightyYears +
                ", seventyYears=" + seventyYears +
                ", otherYears=" + otherYears +
                '}';
    }
}
