/*
 * Read-only survey item for a feed: an id, text, a circle, the author's organization and a list of
 * MobileSurveyOption, all set once through the public constructor. As a MobileFeed it exposes its
 * id through getId.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

public class MobileSurvey implements MobileFeed {

    private String id;

    private String content;

    private MobileCircle circle;

    private MobileCircle authorOrg;

    private List<MobileSurveyOption> options;

    /**
     * Package-private no-argument constructor that leaves every field null.
     */
    MobileSurvey(){

    }

    public MobileSurvey(String id, String content, MobileCircle circle, MobileCircle authorOrg, List<MobileSurveyOption> options) {
        this.id = id;
        this.content = content;
        this.circle = circle;
        this.authorOrg = authorOrg;
        // Stores the caller's list as it is, so later changes made through that list show up here.
        this.options = options;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public MobileCircle getAuthorOrg() {
        return authorOrg;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MobileSurveyOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "MobileSurvey [id=" + id + ", content=" + content + ", circle="
                + circle + ", authorOrg=" + authorOrg + ", options=" + options
                + "]";
    }

}
