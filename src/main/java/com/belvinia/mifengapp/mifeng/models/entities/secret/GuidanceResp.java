/*
 * Serializable wrapper that holds a single Guidance, which stays null until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import java.io.Serializable;

public class GuidanceResp implements Serializable {
	private Guidance guidance;

	public Guidance getGuidance() {
		return guidance;
	}

	public void setGuidance(Guidance guidance) {
		this.guidance = guidance;
	}

}
