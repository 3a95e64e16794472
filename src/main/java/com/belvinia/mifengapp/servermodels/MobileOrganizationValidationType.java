/*
 * The ways an organization can be validated: by position, by email or by appeal.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileOrganizationValidationType {
	POSITION, EMAIL, APPEAL
}
