/*
 * Carries a loaded secret together with paging flags, the logged-in user's scoped identity, that
 * user's latest avatar id in the circle, whether they can transfigure, and a nac string. It is a
 * plain holder with getters and setters, and SecretCommentResultData extends it with comment
 * paging details.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

public class SecretResultData {

    private String nac;//艾特回复访问码

    public String getNac() {
        return nac;
    }

    public void setNac(String nac) {
        this.nac = nac;
    }

    private boolean hasPrev;
    private boolean hasNext;
    private Secret secret;

    /**
     * 当前登录用户的scopedUser
     */
    private ScopedUser loginUser;

    /**
     * 当前用户最新的圈子内名片
     */
	private String avatarId;

    /**
     * 当前用户是否能够变身
     */
	private boolean canTransfigure;

    /**
     * Leaves both flags false and all references null.
     */
    public SecretResultData() {
    	
    }

    /**
     * Sets only the paging flags; the secret, user and other fields stay null or false.
     */
    public SecretResultData(boolean hasPrev, boolean hasNext) {
        this.hasPrev = hasPrev;
        this.hasNext = hasNext;
    }

    public boolean hasPrev() {
        return hasPrev;
    }

    public void setHasPrev(boolean hasPrev) {
        this.hasPrev = hasPrev;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public Secret getSecret() {
        return secret;
    }

    public void setSecret(Secret secret) {
        this.secret = secret;
    }

	public String getAvatarId() {
		return avatarId;
    }

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

    public ScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(ScopedUser loginUser) {
        this.loginUser = loginUser;
    }

	public boolean isCanTransfigure() {
		return canTransfigure;
	}

	public void setCanTransfigure(boolean canTransfigure) {
		this.canTransfigure = canTransfigure;
	}

	/**
	 * Omits nac; secret and loginUser print through their own toString.
	 */
	@Override
    public String toString() {
        return "SecretResultData [hasPrev=" + hasPrev + ", hasNext=" + hasNext
                + ", secret=" + secret + ", loginUser=" + loginUser
                + ", avatarId=" + avatarId + ", canTransfigure="
                + canTransfigure + "]";
    }

}
