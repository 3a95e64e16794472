/*
 * Common type for feed items; Jackson's MINIMAL_CLASS type info writes a short class id into the
 * JSON so the right implementation is chosen when reading.
 */
package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public interface MobileFeed {

	public String getId();
}
