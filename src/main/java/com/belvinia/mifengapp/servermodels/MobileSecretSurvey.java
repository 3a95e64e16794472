/*
 * Extends a secret with a poll, adding the list of options and voteSum, a total that is stored as
 * given and not computed from the options. The 14-argument constructor hands its first 12
 * arguments to MobileSecret's constructor, so canComment is still derived from
 * canNotCommentReason, then stores the options and the sum.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

/**
 * Description 秘密投票
 */
public class MobileSecretSurvey extends MobileSecret {

    private List<MobileSecretSurveyOption> mobileSecretSurveyOptions;

    private long voteSum;

    public MobileSecretSurvey() {
        super();
    }

    public MobileSecretSurvey(String id, String content, String imageUrl, MobileImage image, MobileImage thumbnail, String source,
                              boolean subscribed, MobileFeedDisplayReason mobileFeedDisplayReason, MobileCanNotCommentReason canNotCommentReason,
                              boolean isAuthor, boolean strangerEnabled, MobileCircle circle, List<MobileSecretSurveyOption> mobileSecretSurveyOptions, long voteSum) {
        super(id, content, imageUrl, image, thumbnail, source, subscribed, mobileFeedDisplayReason, canNotCommentReason, isAuthor, strangerEnabled, circle);
        this.mobileSecretSurveyOptions = mobileSecretSurveyOptions;
        this.voteSum = voteSum;
    }

    public List<MobileSecretSurveyOption> getMobileSecretSurveyOptions() {
        return mobileSecretSurveyOptions;
    }

    public void setMobileSecretSurveyOptions(List<MobileSecretSurveyOption> mobileSecretSurveyOptions) {
        this.mobileSecretSurveyOptions = mobileSecretSurveyOptions;
    }

    public long getVoteSum() {
        return voteSum;
    }

    public void setVoteSum(long voteSum) {
        this.voteSum = voteSum;
    }

    /**
     * Prints only the two survey fields; none of the inherited secret fields, not even the id,
     * appear in the output.
     */
    @Override
    public String toString() {
        return "MobileSecretSurvey{" +
                "voteSum=" + voteSum +
                ", mobileSecretSurveyOptions=" + mobileSecretSurveyOptions +
                '}';
    }
}
