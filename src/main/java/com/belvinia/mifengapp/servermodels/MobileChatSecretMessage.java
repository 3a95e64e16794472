/*
 * Represents a chat user message that shares a secret, adding the secret's id, content and image
 * URL to the sender data held by MobileChatUserMessage. The survey option list is not part of the
 * constructor and stays null until setMobileSecretSurveyOptions is called.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.ArrayList;
import java.util.Date;

/**
 * 密圈交谈消息
 *
 */
public class MobileChatSecretMessage extends MobileChatUserMessage {

    private String secretId;
    private String secretContent;
    private String secretImageUrl;
    /**
     * Only this field has a setter; the three secret fields are fixed once the message is
     * constructed.
     */
    private ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions;

    public ArrayList<MobileSecretSurveyOption> getMobileSecretSurveyOptions() {
        return mobileSecretSurveyOptions;
    }

    public void setMobileSecretSurveyOptions(ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions) {
        this.mobileSecretSurveyOptions = mobileSecretSurveyOptions;
    }

    MobileChatSecretMessage() {
	}

	public MobileChatSecretMessage(String id, MobileScopedUser user, Date date, boolean fromLoginUser, String localId,
			String secretId, String secretContent, String secretImageUrl, boolean vip) {
		super(id, user, date, fromLoginUser, localId,vip);
		this.secretId = secretId;
		this.secretContent = secretContent;
		this.secretImageUrl = secretImageUrl;
	}

	public String getSecretId() {
		return secretId;
	}

	public String getSecretContent() {
		return secretContent;
	}

	public String getSecretImageUrl() {
		return secretImageUrl;
	}

	/**
	 * The output ends with the superclass string, which covers the sender, origin flag, local id,
	 * likes and vip.
	 */
	@Override
	public String toString() {
		return "MobileChatSecretMessage [secretId=" + secretId + ", secretContent=" + secretContent + ", secretImageUrl="
				+ secretImageUrl + ", super=" + super.toString() + "]";
	}
}
