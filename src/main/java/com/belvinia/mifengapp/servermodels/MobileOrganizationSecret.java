/*
 * Pairs an organization with a secret so that both can be returned as one value; toString prints
 * both nested objects.
 */
package com.belvinia.mifengapp.servermodels;

@Deprecated
public class MobileOrganizationSecret {

	private MobileOrganization organization;

	private MobileSecret secret;

	/**
	 * Leaves both references null; it can be reached only from this package or through reflection.
	 */
	MobileOrganizationSecret() {
	}

	public MobileOrganizationSecret(MobileOrganization organization, MobileSecret secret) {
		this.organization = organization;
		this.secret = secret;
	}

	public MobileOrganization getOrganization() {
		return this.organization;
	}

	public MobileSecret getSecret() {
		return this.secret;
	}

	@Override
	public String toString() {
		return "MobileOrganizationSecret [organization=" + this.organization + ", secret=" + this.secret + "]";
	}
}
