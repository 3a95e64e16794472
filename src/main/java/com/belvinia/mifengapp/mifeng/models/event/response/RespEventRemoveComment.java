/*
 * Reports a comment removal. The removed Comment and a flag telling whether it was a reply comment
 * are set after construction, then the event is handed to Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;

public class RespEventRemoveComment extends BaseRespEvent {

    private Comment comment;
    /**
     * Defaults to false, so an event whose setter is never called reads as a non-reply removal.
     */
    private boolean isRemoveReplyComment;

    public RespEventRemoveComment(int status, String message) {
        super(status, message);
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public boolean isRemoveReplyComment() {
        return isRemoveReplyComment;
    }

    /**
     * The setter name keeps the Is prefix, while the getter is isRemoveReplyComment.
     */
    public void setIsRemoveReplyComment(boolean isRemoveReplyComment) {
        this.isRemoveReplyComment = isRemoveReplyComment;
    }

    public interface Listener{
        void onEvent(RespEventRemoveComment event);
    }
}
