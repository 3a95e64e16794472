/*
 * Holds one survey answer choice as the app uses it: its id, image, vote count and whether the
 * logged-in user voted for it. The two static parse overloads build instances from server
 * MobileSurveyOption objects. The list overload calls the single-item overload for each element
 * and keeps only the non-null results. The single-item overload copies the scalar fields and
 * passes the image through Image.parseImage. The class is Serializable and pins its
 * serialVersionUID.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileSurveyOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyOption implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back by builds whose fields stay
     * compatible, instead of failing on a computed UID mismatch.
     */
    private static final long serialVersionUID = -1171868244000795552L;
    private String id;
    private Image image;
    /**
     * Copied as-is from the server object; nothing here increments or checks it.
     */
    private long voteCount;
    private boolean votedByLoginUser;

    public SurveyOption() {

    }

    //<editor-fold desc="Getter And Setter">
    public void setId(String id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    public void setVotedByLoginUser(boolean votedByLoginUser) {
        this.votedByLoginUser = votedByLoginUser;
    }

    public String getId() {
        return this.id;
    }

    public Image getImage() {
        return this.image;
    }

    public long getVoteCount() {
        return this.voteCount;
    }

    public boolean isVotedByLoginUser() {
        return votedByLoginUser;
    }
    //</editor-fold>

    /// <summary>
    /// Parse From MobileSurveyOption
    /// </summary>
    public static SurveyOption parse(MobileSurveyOption serverMobileSurveyOption) {
        // A null server object maps to null rather than an empty option, which lets the list
        // overload drop it.
        if (serverMobileSurveyOption == null) {
            return null;
        }

        SurveyOption surveyOption = new SurveyOption();
        surveyOption.setId(serverMobileSurveyOption.getId());
        surveyOption.setImage(Image.parseImage(serverMobileSurveyOption.getImage()));
        surveyOption.setVotedByLoginUser(serverMobileSurveyOption.isVotedByLoginUser());
        surveyOption.setVoteCount(serverMobileSurveyOption.getVoteCount());
        return surveyOption;
    }

    /// <summary>
    /// Parse From List<MobileSurveyOption>
    /// </summary>
    public static List<SurveyOption> parse(List<MobileSurveyOption> serverMobileSurveyOptions) {
        List<SurveyOption> surveyOptions = new ArrayList<>();

        // A null or empty input list returns null, not an empty list, so callers must null-check:
        // an empty server option list leaves SurveyResult.options null.
        if (AppUtils.isNullOrEmpty(serverMobileSurveyOptions)) {
            surveyOptions = null;
        } else {
            for (MobileSurveyOption serverMobileSurveyOption : serverMobileSurveyOptions) {
                SurveyOption surveyOption = SurveyOption.parse(serverMobileSurveyOption);
                // Null elements are skipped, so the result can be shorter than the input: [a,
                // null, b] gives two options.
                if (null != surveyOption) {
                    surveyOptions.add(surveyOption);
                }
            }
        }
        return surveyOptions;
    }
}
