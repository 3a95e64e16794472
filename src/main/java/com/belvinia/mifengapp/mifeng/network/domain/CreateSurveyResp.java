/*
 * Wraps the single survey returned after creating a survey, exposed read-only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSurvey;

/**
 * 创建问卷返回
 */
public class CreateSurveyResp {
	private MobileSurvey survey;

	public MobileSurvey getSurvey() {
		return survey;
	}
}
