/*
 * Holds one contact with a client-side id, a name and a list of phone numbers. It is a value
 * object: two entries are equal exactly when all three fields match, with null-safe checks on name
 * and phones, and hashCode is computed from the same three fields.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

public class MobileContactEntry {

	private long clientId;

	private String name;

	private List<String> phones;

	public MobileContactEntry() {

	}

	public MobileContactEntry(long clientId, String name, List<String> phones) {

		this.clientId = clientId;
		this.name = name;
		this.phones = phones;
	}

	public long getClientId() {

		return clientId;
	}

	public String getName() {

		return name;
	}

	public List<String> getPhones() {

		return phones;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Folds the 64-bit clientId into 32 bits by XOR-ing its high half into its low half. For
		// example, clientId 1 adds 1 to 31 * 1.
		result = prime * result + (int) (clientId ^ (clientId >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((phones == null) ? 0 : phones.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also accepts subclasses, and it returns false for null on its own, so the
		// null check above it only exits earlier.
		if (!(obj instanceof MobileContactEntry)) {
			return false;
		}
		MobileContactEntry other = (MobileContactEntry) obj;
		if (clientId != other.clientId) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (phones == null) {
			if (other.phones != null) {
				return false;
			}
		} else if (!phones.equals(other.phones)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {

		return "MobileContactEntry [clientId=" + clientId + ", name=" + name
				+ ", phones=" + phones + "]";
	}

}
