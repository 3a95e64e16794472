/*
 * Feed item that pairs a circle with a list of label strings and uses the circle's id as its own
 * feed id.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

public class MobileCircleLabels implements MobileFeed {

	private String id;

	private MobileCircle circle;

	private List<String> labels;

	MobileCircleLabels() {
	}

	public MobileCircleLabels(MobileCircle mobileCircle, List<String> labels) {
		// The id is copied once here, so a later setId on the circle does not change it. A null
		// circle throws a NullPointerException.
		id = mobileCircle.getId();
		this.circle = mobileCircle;
		this.labels = labels;
	}

	@Override
	public String getId() {
		return id;
	}

	public MobileCircle getCircle() {
		return circle;
	}

	public List<String> getLabels() {
		return labels;
	}

	@Override
	public String toString() {
		return "MobileCircleLabels [id=" + id + ", circle=" + circle + ", labels" + labels + "]";
	}
}
