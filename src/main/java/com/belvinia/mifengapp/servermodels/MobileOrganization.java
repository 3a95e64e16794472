/*
 * Serializable record naming an organization by id and name, with a type of company or school, all
 * set through the constructor.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

@Deprecated
public class MobileOrganization implements Serializable {
	private static final long serialVersionUID = -89409580964555504L;

	private String id;
	private String name;
	private MobileOrganizationType type;

	/**
	 * Public no-argument constructor leaves id, name and type null.
	 */
	public MobileOrganization() {
	}

	public MobileOrganization(String id, String name, MobileOrganizationType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public MobileOrganizationType getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return "MobileOrganization [id=" + this.id + ", name=" + this.name
				+ ", type=" + this.type + "]";
	}
}
