/*
 * Holds one survey option on the client: its id, optional image, text, vote rate string, vote
 * count, whether the logged-in user voted for it, and a server analysis object. The static parse
 * methods convert the server's MobileSecretSurveyOption one at a time or as a list. The analysis
 * is not set by parse; it is attached later by SecretSurvey.setOptionsResult, which matches
 * options by id.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileSecretSurveyAnalysis;
import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecretSurveyOption implements Serializable {
    private static final long serialVersionUID = -1171868244000795552L;
    private String id;
    /**
     * 图片信息
     */
    private Image image;
    /**
     * 调查累加:投票总数
     */
    private long voteCount;
    /**
     * 调查选项:登录用户是否已经为选项投过票
     */
    private boolean votedByLoginUser;
    /**
     * Rate exactly as the server sends it, kept as a string and not computed from voteCount.
     */
    private String voteRate;
    /**
     * Null after parse; it is filled only through setSurveyAnalysis.
     */
    private MobileSecretSurveyAnalysis surveyAnalysis;
    /**
     * 调查选项：文字内容
     */
    private String text;

    public MobileSecretSurveyAnalysis getSurveyAnalysis() {
        return surveyAnalysis;
    }

    public void setSurveyAnalysis(MobileSecretSurveyAnalysis surveyAnalysis) {
        this.surveyAnalysis = surveyAnalysis;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVoteRate() {
        return voteRate;
    }

    public void setVoteRate(String voteRate) {
        this.voteRate = voteRate;
    }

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
        return id;
    }

    public Image getImage() {
        return image;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public boolean isVotedByLoginUser() {
        return votedByLoginUser;
    }

    /**
     * Copies id, image, voted flag, rate and text from the server option; returns null for null
     * input.
     */
    public static SecretSurveyOption parse(MobileSecretSurveyOption mobileSecretSurveyOption) {
        if (mobileSecretSurveyOption == null) {
            return null;
        }
        SecretSurveyOption secretSurveyOption = new SecretSurveyOption();
        secretSurveyOption.setId(mobileSecretSurveyOption.getId());
        secretSurveyOption.setImage(Image.parseImage(mobileSecretSurveyOption.getImage()));
        secretSurveyOption.setVotedByLoginUser(mobileSecretSurveyOption.isVotedByLoginUser());
        secretSurveyOption.setVoteRate(mobileSecretSurveyOption.getVoteRate());
        secretSurveyOption.setText(mobileSecretSurveyOption.getText());
        return secretSurveyOption;
    }

    /**
     * Returns null, not an empty list, when AppUtils.isNullOrEmpty holds for the input, so callers
     * must handle null; otherwise it returns the converted options in input order with null
     * elements skipped.
     */
    public static ArrayList<SecretSurveyOption> parse(List<MobileSecretSurveyOption> mobileSecretSurveyOptions) {
        ArrayList<SecretSurveyOption> secretSurveyOptions = new ArrayList<SecretSurveyOption>();
        if (AppUtils.isNullOrEmpty(mobileSecretSurveyOptions)) {
            secretSurveyOptions = null;
        } else {
            for (MobileSecretSurveyOption mobileSecretSurveyOption : mobileSecretSurveyOptions) {
                SecretSurveyOption secretSurveyOption = parse(mobileSecretSurveyOption);
                if (null != secretSurveyOption) {
                    secretSurveyOptions.add(secretSurveyOption);
                }
            }
        }
        return secretSurveyOptions;
    }

}
