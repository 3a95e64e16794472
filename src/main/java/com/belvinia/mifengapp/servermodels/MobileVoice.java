/*
 * Holds one voice clip's id, url and duration as a serializable value with setters. Equality and
 * hashing cover all three fields.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileVoice implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 6520358723783019830L;
	private String id;
	private String url;
	private long duration;

	public MobileVoice() {
	}

	public MobileVoice(String id, String url, long duration) {
		this.id = id;
		this.url = url;
		this.duration = duration;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit duration into an int by XORing its high and low halves, as
		// Long.hashCode does; a duration of 5 contributes 5.
		result = prime * result + (int) (duration ^ (duration >>> 32));
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Compares all three fields, matching hashCode. Because every field has a setter, changing an
	 * instance held in a HashSet makes later lookups miss it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MobileVoice))
			return false;
		MobileVoice other = (MobileVoice) obj;
		if (duration != other.duration)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MobileVoice [id=" + id + ", url=" + url + ", duration="
				+ duration + "]";
	}
}
