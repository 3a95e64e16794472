/*
 * One survey answer with its id, image, absolute vote count and whether the logged-in user voted
 * for it. The fields are set only by the constructor and are exposed read-only.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileSurveyOption {

    private String id;

    private MobileImage image;

    /**
     * A raw long count, unlike MobileSecretSurveyOption, which keeps a vote rate as a String.
     */
    private long voteCount;

    private boolean votedByLoginUser;

    /**
     * Package-private no-argument constructor that leaves the fields null, 0 and false.
     */
    MobileSurveyOption() {
    }

    public MobileSurveyOption(String id, MobileImage image, long voteCount, boolean votedByLoginUser) {
        this.id = id;
        this.image = image;
        this.voteCount = voteCount;
        this.votedByLoginUser = votedByLoginUser;
    }

    public String getId() {
        return id;
    }

    public MobileImage getImage() {
        return image;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public boolean isVotedByLoginUser() {
        return votedByLoginUser;
    }

    @Override
    public String toString() {
        return "MobileSurveyOption [id=" + id + ", image=" + image + ", voteCount=" + voteCount + ", votedByLoginUser=" + votedByLoginUser + "]";
    }


}
