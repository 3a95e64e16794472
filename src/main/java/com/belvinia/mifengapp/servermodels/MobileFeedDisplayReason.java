/*
 * Lists the reasons a feed item can be shown, two of which, FRIEND and FOF, are deprecated.
 */
package com.belvinia.mifengapp.servermodels;

public enum MobileFeedDisplayReason {
	@Deprecated
	FRIEND,
	@Deprecated
	FOF,
	CIRCLE,
	LBF,
	HOT,
	NEARBY,
	TOPIC,
	SUBJECT,
	SCHOOLMATE,
	COLLEAGUE,
	CROWD,

	CIRCLE_CATEGORY,
	
	BIBI;
}
