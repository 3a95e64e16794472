/*
 * Single-method callback that receives three strings: nextStep, rTimes and retryTimeThreshold.
 */
package com.belvinia.mifengapp.mifeng.models.entities.authenticator;

public interface NextStepCallback {
	public void onNextStep(String nextStep, String rTimes, String retryTimeThreshold);
}
