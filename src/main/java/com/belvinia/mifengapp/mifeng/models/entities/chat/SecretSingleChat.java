/*
 * Holds the state of a one-to-one chat tied to a secret post. On top of the inherited single-chat
 * fields, it adds the secret's id, text and image, the survey options, the mutual-block flag, and
 * whether the login user started the secret. Every member is a plain field with accessors, and
 * nothing is computed or validated.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;

import java.util.ArrayList;

public class SecretSingleChat extends SingleChatBase {
	private static final long serialVersionUID = -4780765100308934519L;

	/**
	 * Stored as passed in, so later changes a caller makes to the same list show through here. It
	 * is null until set.
	 */
	private ArrayList<SecretSurveyOption> secretSurveyOptions;
	
	boolean isSurvey; //是否问卷

	String secretId; // 密言id
	String secretContent; // 密言文本
	String secretImageUrl; // 密言图片
	boolean allBlocked; // 双方是否屏蔽
	boolean isSecretOwner; // 是否密言发起人

	public ArrayList<SecretSurveyOption> getSecretSurveyOptions() {
		return secretSurveyOptions;
	}

	public void setSecretSurveyOptions(
			ArrayList<SecretSurveyOption> secretSurveyOptions) {
		this.secretSurveyOptions = secretSurveyOptions;
	}

	public boolean isSurvey() {
		return isSurvey;
	}

	public void setSurvey(boolean isSurvey) {
		this.isSurvey = isSurvey;
	}

	public SecretSingleChat() {
		super();
	}

	/**
	 * Sets only the secret fields. isSurvey stays false and secretSurveyOptions stays null until
	 * their setters are called.
	 */
	public SecretSingleChat(String secretId, String secretContent,
			String secretImageUrl, boolean allBlocked, boolean isSecretOwner) {
		super();
		this.secretId = secretId;
		this.secretContent = secretContent;
		this.secretImageUrl = secretImageUrl;
		this.allBlocked = allBlocked;
		this.isSecretOwner = isSecretOwner;
	}

	public String getSecretId() {
		return secretId;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public String getSecretContent() {
		return secretContent;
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

	public boolean isAllBlocked() {
		return allBlocked;
	}

	public void setAllBlocked(boolean allBlocked) {
		this.allBlocked = allBlocked;
	}

	public boolean isSecretOwner() {
		return isSecretOwner;
	}

	public void setSecretOwner(boolean isSecretOwner) {
		this.isSecretOwner = isSecretOwner;
	}
}
