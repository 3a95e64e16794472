/*
 * Carries two Comment objects for a reply, one in localReplyComment and one in comment, each set
 * by its own setter after construction.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;

public class RespEventReplyComment extends BaseRespEvent {

    /**
     * Independent of comment: a receiver can read either one, and each is null if its setter was
     * not called.
     */
    private Comment localReplyComment;
    private Comment comment;

    public RespEventReplyComment(int status, String message) {
        super(status, message);
    }

    public Comment getLocalReplyComment() {
        return localReplyComment;
    }

    public void setLocalReplyComment(Comment localReplyComment) {
        this.localReplyComment = localReplyComment;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public interface Listener {
        void onEvent(RespEventReplyComment event);
    }
}
