/*
 * Holder for a list of guidances, with a package-visible field and plain accessors.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import java.util.List;

public class GuidanceList {
	List<Guidance> guidances;

	public List<Guidance> getGuidances() {
		return guidances;
	}

	public void setGuidances(List<Guidance> guidances) {
		this.guidances = guidances;
	}

}
