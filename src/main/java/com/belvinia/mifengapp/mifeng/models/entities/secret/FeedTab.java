/*
 * Two feed sort tabs, newest and hottest, each with a Chinese display label.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum FeedTab {
	NEWEST("最新"), HOTEST("最热");
	
	private String name;
	
	FeedTab(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
