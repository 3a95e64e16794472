/*
 * The two kinds of organization: company or school.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileOrganizationType {
	COMPANY, SCHOOL
}
