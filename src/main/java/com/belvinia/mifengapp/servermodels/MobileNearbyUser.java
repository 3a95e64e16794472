/*
 * Serializable record of one nearby user: an id, gender, description, last active time, a distance
 * kept as text, and whether a knock is needed along with its question. The public constructor sets
 * every field once and the class has no setters, so the getters return what the constructor
 * received.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;
import java.util.Date;

public class MobileNearbyUser implements Serializable {
	private static final long serialVersionUID = -7064791223647645005L;
	private String id;
	private String gender;
	private String description;
	private Date lastActiveTime;
	private String distance;
	/**
	 * Boxed Boolean, so it can be null as well as true or false; callers that unbox it must handle
	 * null.
	 */
	private Boolean knockNeeded;
	private String knockQuestion;

	/**
	 * Package-private no-argument constructor leaves every field null; it can be reached only from
	 * this package or through reflection.
	 */
	MobileNearbyUser() {
	}

	public MobileNearbyUser(String id, String gender, String description,
			Date lastActiveTime, String distance, Boolean knockNeeded,
			String knockQuestion) {
		this.id = id;
		this.gender = gender;
		this.description = description;
		this.lastActiveTime = lastActiveTime;
		this.distance = distance;
		this.knockNeeded = knockNeeded;
		this.knockQuestion = knockQuestion;
	}

	public String getId() {
		return this.id;
	}

	public String getGender() {
		return this.gender;
	}

	public String getDescription() {
		return this.description;
	}

	public Date getLastActiveTime() {
		return this.lastActiveTime;
	}

	public String getDistance() {
		return this.distance;
	}

	public Boolean getKnockNeeded() {
		return this.knockNeeded;
	}

	public String getKnockQuestion() {
		return this.knockQuestion;
	}

	@Override
	public String toString() {
		return "MobileNearbyUser [id=" + this.id + ", gender=" + this.gender
				+ ", description=" + this.description + ", lastActiveTime="
				+ this.lastActiveTime + ", distance=" + this.distance
				+ ", knockNeeded=" + this.knockNeeded + ", knockQuestion="
				+ this.knockQuestion + "]";
	}
}
