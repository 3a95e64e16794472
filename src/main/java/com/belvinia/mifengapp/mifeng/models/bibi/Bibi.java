/*
 * Holds one bibi's fields as a Serializable bean: text, two Image references, a video URL, a
 * BibiStatus, timing values, an optional BibiMobileLink, two feature flags, a participation count
 * and a list of Option entries. Every member is a plain accessor with no validation, so nulls and
 * any int value pass straight through. Only setMobileLink and setRewardEnable return this for
 * chaining; the other setters return void.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Bibi implements Serializable {

    private String id;
    private String title;
    private Image image;
    private Image backgroundImage;
    private String videoUrl;
    private String description;
    private BibiStatus status;
    /**
     * publishTime and endTime are Date objects while creationTime and lastUpdateTime below are
     * kept as Strings, so the two pairs cannot be compared without converting one side.
     */
    private Date publishTime;
    private Date endTime;
    private String creationTime;
    private String lastUpdateTime;
    private BibiMobileLink mobileLink;
    private boolean surveyEnable;
    private boolean rewardEnable;

    /**
     * Stored as a plain int with no bounds check; setParticipate stores negative values unchanged.
     */
    private int participate;

    /**
     * Declared as ArrayList rather than List, so setOptions only accepts an ArrayList; it stays
     * null until set.
     */
    private ArrayList<Option> options;

    public BibiMobileLink getMobileLink() {
        return mobileLink;
    }

    public Bibi setMobileLink(BibiMobileLink mobileLink) {
        this.mobileLink = mobileLink;
        return this;
    }

    public boolean isRewardEnable() {
        return rewardEnable;
    }

    public Bibi setRewardEnable(boolean rewardEnable) {
        this.rewardEnable = rewardEnable;
        return this;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isSurveyEnable() {
        return surveyEnable;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by this Bibi.
     */
    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(BibiStatus status) {
        this.status = status;
    }

    public BibiStatus getStatus() {
        return status;
    }

    public void setSurveyEnable(boolean surveyEnable) {
        this.surveyEnable = surveyEnable;
    }

    /**
     * Reads the same surveyEnable field as isSurveyEnable, so both always agree.
     */
    public boolean getSurveyEnable() {
        return surveyEnable;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setParticipate(int participate) {
        this.participate = participate;
    }

    public int getParticipate() {
        return participate;
    }
}
