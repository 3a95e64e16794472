/*
 * Two block kinds, each carrying a field name string returned by fieldName().
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public enum BlockType {
	
	TYPE_OTHER("blocked"),
	TYPE_ALL("allBlocked");
	
	private String fieldName;
	
	private BlockType(String name) {
		this.fieldName = name;
	}
	
	public String fieldName() {
		return this.fieldName;
	}

}
