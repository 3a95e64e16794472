/*
 * Bundles what a comment detail view reads: the secret, the comment itself, the logged-in user, an
 * avatar id, and whether the user may transfigure. All of these are exposed only through getters.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileComment;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSecret;

public class CommentDetailResp {
	private MobileSecret secret;
	private MobileComment comment;
	/**
	 * Primitive boolean, so it is false unless set.
	 */
	private boolean canTransfigure;
	private MobileScopedUser loginUser;
	private String avatarId;
	
	public MobileSecret getSecret() {
		return secret;
	}
	public MobileComment getComment() {
		return comment;
	}
	public boolean isCanTransfigure() {
		return canTransfigure;
	}
	public MobileScopedUser getLoginUser() {
		return loginUser;
	}
	public String getAvatarId() {
		return avatarId;
	}
}
