/*
 * Holds one answer choice of a survey for display: an id, an image and a thumbnail, its text, a
 * vote rate kept as a String, whether the logged-in user picked it, and a per-option analysis
 * object. Four constructors fill different subsets of these fields. Any field a constructor does
 * not take stays null (or false for the vote flag) until a setter fills it. The id and the vote
 * rate have no setters, so they are fixed once the object is built.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * 选项
 */
public class MobileSecretSurveyOption implements Serializable {

    private String id;

    private MobileImage image;

    private String text;

    private String voteRate;

    /**
     * Only the two constructors with a boolean argument, or the setter, can make this true; every
     * other construction path leaves it false.
     */
    private boolean votedByLoginUser;

    private MobileImage thumbnail;
    private MobileSecretSurveyAnalysis mobileSecretSurveyAnalysis;

    public boolean isVotedByLoginUser() {
        return votedByLoginUser;
    }

    /**
     * Package-private no-argument constructor that leaves every field at its Java default, so code
     * outside this package must use one of the public constructors.
     */
    MobileSecretSurveyOption() { }

    public void setVotedByLoginUser(boolean votedByLoginUser) {
        this.votedByLoginUser = votedByLoginUser;
    }

    /**
     * Leaves votedByLoginUser false and both thumbnail and the analysis null.
     */
    public MobileSecretSurveyOption(String id, MobileImage image, String text, String voteRate) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.voteRate = voteRate;
    }
    /**
     * Analysis-only form: image and text stay null, so anything showing this option's text or
     * picture must check for null or call setText and setImage first.
     */
    public MobileSecretSurveyOption(String id, String voteRate, MobileSecretSurveyAnalysis mobileSecretSurveyAnalysis) {
        this.id = id;
        this.voteRate = voteRate;
        this.mobileSecretSurveyAnalysis = mobileSecretSurveyAnalysis;
    }

    /**
     * Takes the same fields as the four-argument form plus the vote flag and the thumbnail; the
     * analysis stays null.
     */
    public MobileSecretSurveyOption(String id, MobileImage image, String text, String voteRate, boolean votedByLoginUser, MobileImage thumbnail) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.voteRate = voteRate;
        this.votedByLoginUser = votedByLoginUser;
        this.thumbnail = thumbnail;
    }

    /**
     * Differs from the thumbnail form only in taking an analysis in place of the thumbnail, which
     * stays null here.
     */
    public MobileSecretSurveyOption(String id, MobileImage image, String text, String voteRate, boolean votedByLoginUser, MobileSecretSurveyAnalysis mobileSecretSurveyAnalysis) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.voteRate = voteRate;
        this.votedByLoginUser = votedByLoginUser;
        this.mobileSecretSurveyAnalysis = mobileSecretSurveyAnalysis;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MobileImage getImage() {
        return image;
    }

    public String getVoteRate() {
        return voteRate;
    }

    public MobileImage getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MobileImage thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImage(MobileImage image) {
        this.image = image;
    }

    public MobileSecretSurveyAnalysis getMobileSecretSurveyAnalysis() {
        return mobileSecretSurveyAnalysis;
    }

    public void setMobileSecretSurveyAnalysis(MobileSecretSurveyAnalysis mobileSecretSurveyAnalysis) {
        this.mobileSecretSurveyAnalysis = mobileSecretSurveyAnalysis;
    }

    @Override
    public String toString() {
        return "MobileSecretSurveyOption{" +
                "id='" + id + '\'' +
                ", image=" + image +
                ", text='" + text + '\'' +
                ", voteRate=" + voteRate +
                ", votedByLoginUser=" + votedByLoginUser +
                ", thumbnail=" + thumbnail +
                ", mobileSecretSurveyAnalysis=" + mobileSecretSurveyAnalysis +
                '}';
    }
}
