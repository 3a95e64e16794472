/*
 * Gives the two gender values used by the mobile models.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileGender {

	MALE,
	FEMALE;
}
