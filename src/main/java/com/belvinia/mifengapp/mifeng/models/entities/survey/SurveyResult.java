/*
 * Builds the app-side survey from a server MobileSurvey: id, question content, the circle, the
 * author organization and its answer options. parse(MobileSurvey) copies id and content, converts
 * both circles with Circle.parseCircle, and converts the options with SurveyOption.parse.
 * parse(List) applies that to each element and drops null results. The secret and image fields are
 * never set by parse and have no accessors in this class. bgColor starts at -1 and changes only
 * through setBgColor.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.servermodels.MobileSurvey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyResult implements Serializable {
    private static final long serialVersionUID = -8006483394187818745L;
    private String id;

    private String content;
    private Circle circle;
    private Circle authorOrg;
    private List<SurveyOption> options;
    private String secret;
    private String image;
    /**
     * -1 marks "not set"; parse never assigns it, so every parsed survey reads -1 until setBgColor
     * is called.
     */
    private int bgColor = -1;

    public SurveyResult() {
    }

    //<editor-fold desc="Getter And Setter">
    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOptions(List<SurveyOption> options) {
        this.options = options;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public Circle getAuthorOrg() {
        return authorOrg;
    }

    public void setAuthorOrg(Circle authorOrg) {
        this.authorOrg = authorOrg;
    }

    public String getId() {
        return this.id;
    }

    public String getContent() {
        return this.content;
    }

    public List<SurveyOption> getOptions() {
        return this.options;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }


    //</editor-fold>

    @Override
    public String toString() {
        // secret and image are left out of the text. Options appear through List.toString, which
        // prints each SurveyOption with the default Object.toString, since SurveyOption does not
        // override it.
        return "Survey [id=" + id + ", content=" + content + ", circle=" + circle + ", authorOrg=" + authorOrg + ", options=" + options + ", bgColor=" + bgColor + "]";
    }

    /// <summary>
    /// Parse From MobileSurvey
    /// </summary>
    public static SurveyResult parse(MobileSurvey mobileSurvey) {
        // A null server survey maps to null, which the list overload filters out.
        if (mobileSurvey == null) {
            return null;
        }

        SurveyResult surveyResult = new SurveyResult();
        surveyResult.setId(mobileSurvey.getId());
        surveyResult.setContent(mobileSurvey.getContent());
        surveyResult.setCircle(Circle.parseCircle(mobileSurvey.getCircle()));
        surveyResult.setAuthorOrg(Circle.parseCircle(mobileSurvey.getAuthorOrg()));
        // The options become null when the server list is null or empty, because
        // SurveyOption.parse returns null in that case.
        surveyResult.setOptions(SurveyOption.parse(mobileSurvey.getOptions()));
        return surveyResult;
    }

    /// <summary>
    /// Parse From List<MobileSurvey>
    /// </summary>
    public static List<SurveyResult> parse(List<MobileSurvey> mobileSurveys) {
        List<SurveyResult> surveyResults = new ArrayList<SurveyResult>();
        // Unlike SurveyOption.parse(List), a null or empty input here returns an empty list, never
        // null.
        if (mobileSurveys == null || mobileSurveys.isEmpty()) {
            return surveyResults;
        }
        for (MobileSurvey mobileSurvey : mobileSurveys) {
            SurveyResult surveyResult = SurveyResult.parse(mobileSurvey);
            // Null elements in the input are dropped, so [s1, null] yields a one-element list.
            if (null != surveyResult) {
                surveyResults.add(surveyResult);
            }
        }
        return surveyResults;
    }
}
