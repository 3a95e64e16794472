/*
 * Message payload for a secret post, holding its id, text, image URL, survey options and a share
 * flag as plain mutable properties with no checks. Every field is null or false until its setter
 * runs.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.util.ArrayList;

public class ChatMsgSecret extends ChatMsgItemBase{

    private String secretId;
    private String secretContent;
    /**
     * Same option type as ChatMsgSecretSurvey; getOptions returns this list itself, not a copy, so
     * changes made through it alter the message.
     */
    private ArrayList<MobileSecretSurveyOption> options;
    private String secretImageUrl;

    /**
     * With Jackson's default accessor naming, the JSON property is taken from
     * isBibiShare()/setBibiShare, giving bibiShare rather than the field name.
     */
    private boolean isBibiShare;

    public boolean isBibiShare() {
        return isBibiShare;
    }

    public void setBibiShare(boolean bibiShare) {
        isBibiShare = bibiShare;
    }

    public ArrayList<MobileSecretSurveyOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<MobileSecretSurveyOption> options) {
        this.options = options;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretContent() {
        return this.secretContent;
    }

    public void setSecretContent(String secretContent) {
        this.secretContent = secretContent;
    }

    public String getSecretImageUrl() {
        return secretImageUrl;
    }

    public void setSecretImageUrl(String secretImageUrl) {
        this.secretImageUrl = secretImageUrl;
    }
}
