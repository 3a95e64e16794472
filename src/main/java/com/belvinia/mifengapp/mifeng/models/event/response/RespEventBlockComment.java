/*
 * Response event that pairs the base status with the affected Comment. It also declares a Listener
 * type for receivers.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;

/**
 * 屏蔽回复响应
 */
public class RespEventBlockComment extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventBlockComment respEventBlockComment);
    }

    public RespEventBlockComment(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    /**
     * The constructor does not set this field, so it stays null until setComment is called.
     */
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
