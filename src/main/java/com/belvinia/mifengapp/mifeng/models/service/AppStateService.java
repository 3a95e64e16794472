/*
 * Declares a class logger and a check method whose empty body does nothing.
 */
package com.belvinia.mifengapp.mifeng.models.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStateService {

	private static final Logger logger = LoggerFactory.getLogger(AppStateService.class);

	public void check() {
	}
}
