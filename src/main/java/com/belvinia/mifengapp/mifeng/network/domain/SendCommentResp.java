/*
 * Wraps the single MobileComment returned after posting a comment.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileComment;

/**
 * 脱白详情-评论功能
 */
public class SendCommentResp {

    private MobileComment comment;

    public MobileComment getComment() {
        return comment;
    }
}
