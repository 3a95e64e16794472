/*
 * Wraps one created secret survey. It is read through getSecretSurvey even though the field is
 * named secret.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;

public class CreateSecretSurveyResp {
	private MobileSecretSurvey secret;

	public MobileSecretSurvey getSecretSurvey() {
		return secret;
	}
}
