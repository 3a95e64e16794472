/*
 * Carries the result of loading a comment's detail: a Secret, a Comment, a canTransfigure flag,
 * the logged-in ScopedUser and an avatarId, plus the base status. Each is set through a plain
 * setter after construction. Any field never set stays null, or false for the flag. None of the
 * setters return this, so they cannot be chained.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;

public class RespEventLoadCommentDetail extends BaseRespEvent {
    private Secret secret;
    private Comment comment;

    /**
     * False by default, so a response whose setter is never called reads as "cannot transfigure".
     */
    private boolean canTransfigure;
    /**
     * Null until setLoginUser is called; the constructor sets only the base status.
     */
    private ScopedUser loginUser;

    /**
     * A bare id string, null until setAvatarId is called.
     */
    private String avatarId;

    public interface Listener {
        void onEvent(RespEventLoadCommentDetail object);
    }

    public RespEventLoadCommentDetail(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public Secret getSecret() {
        return secret;
    }

    public void setSecret(Secret secret) {
        this.secret = secret;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public boolean isCanTransfigure() {
        return canTransfigure;
    }

    public void setCanTransfigure(boolean canTransfigure) {
        this.canTransfigure = canTransfigure;
    }

    public ScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(ScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
}
