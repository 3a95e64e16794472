/*
 * A circle offered as a recommendation, with flags for new, added, joined and subscribed, and a
 * description. The constructor sets only the circle and the new and added flags. Joined,
 * subscribed and the description stay false or null until their setters are called.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileRecommendedCircle {
	private MobileCircle circle;
	private boolean isNew;
	private boolean isAdded;
	private boolean isJoin;
	private boolean isSubscription;
	private String description;

	public void setCircle(MobileCircle circle) {
		this.circle = circle;
	}

	/**
	 * Named setNew for the boolean property isNew.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean isJoin() {
		return this.isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public boolean isSubscription() {
		return this.isSubscription;
	}

	public void setSubscription(boolean isSubscription) {
		this.isSubscription = isSubscription;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Leaves the circle and description null and every flag false.
	 */
	MobileRecommendedCircle() {
	}

	public MobileRecommendedCircle(MobileCircle circle, boolean isNew, boolean isAdded) {
		this.circle = circle;
		this.isNew = isNew;
		this.isAdded = isAdded;
	}

	public MobileCircle getCircle() {
		return this.circle;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public boolean isAdded() {
		return this.isAdded;
	}

	@Override
	public String toString() {
		// Prints only circle, isNew and isAdded.
		return "MobileRecommendedCircle [circle=" + this.circle + ", isNew="
				+ this.isNew + ", isAdded=" + this.isAdded + "]";
	}
}
