/*
 * Holds what a detail view reads for one secret: the item, the viewing user, normal and hot
 * comment lists, paging flags, a transfiguration flag, an avatar ID, extension data and survey
 * totals. Only secret, nac and secretExtend have setters, so those three can be replaced after the
 * response is built.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileComment;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSecret;
import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;
import com.belvinia.mifengapp.servermodels.SecretExtend;

import java.util.List;

/**
 * 脱白详情
 */
public class SecretResp {

    private String nac;
    private MobileSecret secret;
    private MobileScopedUser loginUser;
    private List<MobileComment> comments;
    private List<MobileComment> hotComments;
    /**
     * hasPrev and hasNext are read through hasPrev() and hasNext() rather than is-prefixed
     * getters; both default to false.
     */
    private boolean hasPrev;
    private boolean hasNext;
    private boolean canTransfigure;// 是否可变身
    private String avatarId;
    private SecretExtend secretExtend;

    /**
     * A primitive long, so it reads 0 when never set; it is independent of
     * mobileSecretSurveyOptions, and nothing here recomputes it from the options.
     */
    private long voteSum;
    private List<MobileSecretSurveyOption> mobileSecretSurveyOptions;

    public void setSecret(MobileSecret secret) {
        this.secret = secret;
    }

    public String getNac() {
        return nac;
    }

    public void setNac(String nac) {
        this.nac = nac;
    }

    public long getVoteSum() {
        return voteSum;
    }

    public List<MobileSecretSurveyOption> getMobileSecretSurveyOptions() {
        return mobileSecretSurveyOptions;
    }

    public MobileSecret getSecret() {
        return secret;
    }

    public List<MobileComment> getComments() {
        return comments;
    }

    public List<MobileComment> getHotComments() {
        return hotComments;
    }

    public boolean hasPrev() {
        return hasPrev;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean isCanTransfigure() {
        return canTransfigure;
    }

    public MobileScopedUser getLoginUser() {
        return loginUser;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public SecretExtend getSecretExtend() {
        return secretExtend;
    }

    public void setSecretExtend(SecretExtend secretExtend) {
        this.secretExtend = secretExtend;
    }
}
