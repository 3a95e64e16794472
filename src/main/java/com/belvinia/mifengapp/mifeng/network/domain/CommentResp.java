/*
 * Holds a list of comments and two flags telling whether earlier or later pages exist.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileComment;

import java.util.List;

public class CommentResp {
	private List<MobileComment> comments;
	private boolean hasPrev;
	private boolean hasNext;
	
	public List<MobileComment> getComments() {
		return comments;
	}
	/**
	 * The getters are named hasPrev and hasNext rather than isX. Both flags default to false.
	 */
	public boolean hasPrev() {
		return hasPrev;
	}
	public boolean hasNext() {
		return hasNext;
	}
}
