/*
 * Circle that adds an organization type and a circle status; the id, name and profileUpdated flag
 * are held by MobileCircle. The type and status can be changed after construction through setters.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.servermodels.status.MobileCircleStatus;

public class MobileOrganizationV2 extends MobileCircle {

	private static final long serialVersionUID = -1720609833248257588L;

	private MobileOrganizationType type;

	private MobileCircleStatus status;

	public MobileOrganizationV2() {
	}

	public MobileOrganizationV2(String id, String name, MobileOrganizationType type,
			MobileCircleStatus status, boolean profileUpdated) {
		// The shared circle fields go to the MobileCircle constructor, and this class keeps only
		// type and status.
		super(id, name, profileUpdated);
		this.type = type;
		this.status = status;
	}

	public MobileOrganizationType getType() {
		return this.type;
	}

	public void setType(MobileOrganizationType type) {
		this.type = type;
	}

	public MobileCircleStatus getStatus() {
		return this.status;
	}

	public void setStatus(MobileCircleStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Nests the parent's toString, so the output shows both this class's fields and the circle
		// fields.
		return "MobileOrganizationV2 [type=" + this.type + ", status="
				+ this.status + ", super="
				+ super.toString() + "]";
	}
}
