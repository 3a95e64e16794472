/*
 * Carries the outcome of sending a comment: the target secret id, the comment from the response
 * and a local comment. Each is set by its own setter after construction, then the event is
 * delivered to Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;

public class RespEventSendComment extends BaseRespEvent {

    private String secretId;
    private Comment comment;
    /**
     * Separate from comment; this class never links the two, so each must be set on its own.
     */
    private Comment localComment;

    public RespEventSendComment(int status, String message) {
        super(status, message);
    }

    /**
     * Null unless setSecretId was called.
     */
    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Comment getLocalComment() {
        return localComment;
    }

    public void setLocalComment(Comment localComment) {
        this.localComment = localComment;
    }

    public interface Listener {
        void onEvent(RespEventSendComment event);
    }


}
